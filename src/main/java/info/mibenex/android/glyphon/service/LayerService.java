/*
 * Runs as a foreground service that draws floating system windows: a row of up to five item
 * buttons plus a clear button, an input glyph panel below it, and a playback panel in the same
 * spot. Tapping an item button while hidden opens an edit session; each glyph finished on the
 * input panel becomes the next item until a preference-limited count is reached. Tapping a
 * recorded item then replays it on the playback panel. Dragging the first button moves all three
 * windows, and the position is saved on destroy and restored on start. Screen-off and the clear
 * button reset everything, and VisibilityReceiver toggles the row from the notification.
 */
package info.mibenex.android.glyphon.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import info.mibenex.android.glyphon.MainActivity;
import info.mibenex.android.glyphon.util.AppPreferences;
import info.mibenex.android.glyphon.widget.GlyphEdit;
import info.mibenex.android.glyphon.widget.ItemButton;
import info.mibenex.android.glyphon.widget.OnGlyphEndListener;
import info.mibenex.android.glyphon2.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"RtlHardcoded", "InflateParams"})
public class LayerService extends Service implements View.OnClickListener, View.OnTouchListener, OnGlyphEndListener {
    private WindowManager windowManager;
    private float density;

    // True while the panels are shown; an item-button tap while this is false opens an edit
    // session instead of selecting an item.
    private boolean visible = false;
    // Package-private because VisibilityReceiver sets it; it decides whether the notification
    // action offers hide (true) or show (false).
    boolean notificationVisible = true;

    // One glyph list per recorded item, in button order: entry i-1 belongs to button i, so size()
    // also counts the filled items.
    private List recordedGlyphs = new ArrayList();
    // 1-based slot being recorded or last advanced to; clearItems resets it to 1 and onGlyphEnd
    // advances it.
    private int currentItem = 1;
    // While true, a glyph finished on overlayEdit is stored as a new item.
    private boolean editing = false;

    // Package-private so VisibilityReceiver can hide and show the button row.
    LinearLayout overlayLayout = null;
    private View recordView = null;

    private WindowManager.LayoutParams overlayParams = null;
    private WindowManager.LayoutParams glyphParams = null;
    private WindowManager.LayoutParams recordParams = null;

    private FrameLayout glyphPanel = null;

    // ItemButtons 1 to 5 in order; onClick and selectItem derive an item number from a button's
    // position in this list.
    private List itemButtons = new ArrayList();
    private Button clearButton = null;

    private GlyphEdit overlayEdit = null;

    private FrameLayout recordPanel = null;
    private GlyphEdit recordEdit = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered once per service instance and unregistered in onDestroy.
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences appPreferences = AppPreferences.getInstance(this.getApplicationContext());
        // Saves the dragged row position so the next onStartCommand can restore it.
        appPreferences.setIconPosition(position);

        unregisterReceiver(screenOffReceiver);
        windowManager.removeView(overlayLayout);
        windowManager.removeView(glyphPanel);
        windowManager.removeView(recordView);
        stopForeground(true);
        unregisterReceiver(visibilityReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        density = getResources().getDisplayMetrics().density;
        // onStartCommand runs on every start request, so the windows, notification and receiver
        // are built only on the first; later calls just return START_STICKY.
        if(overlayLayout == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);

            windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            AppPreferences appPreferences = AppPreferences.getInstance(this.getApplicationContext());
            position = appPreferences.getIconPosition();
            // A value of -1 in either coordinate means no position was saved. The default puts the
            // row at the left edge, 150dp down (300px at density 2).
            if(position.x == -1 || position.y == -1) {
                position.x = 0;
                position.y = (int) (density * 150);
            }

            createOverlayViews(layoutInflater);
            createRecordView(layoutInflater);

            // reset uses views from both create methods, so it must come after them.
            reset();

            showForegroundNotification();

            IntentFilter filter = new IntentFilter();
            // The action is the receiver's class name, which matches the intents built in
            // showForegroundNotification.
            filter.addAction(visibilityReceiver.getClass().getName());
            registerReceiver(visibilityReceiver, filter);
        }

        return START_STICKY;
    }

    // Returns to the hidden state: panels and clear button hidden, both glyph views cleared, no
    // button checked, recordings dropped and buttons 2 to 5 hidden. It is called on screen-off, by
    // the clear button and by VisibilityReceiver.
    final void reset() {
        visible = false;

        clearButton.setVisibility(View.GONE);
        glyphPanel.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);

        overlayEdit.clearGlyph();
        recordEdit.clearGlyph();
        // Position 0 matches no button, so this unchecks all of them.
        selectItem(0);

        clearItems();
    }

    // Checks the button at 1-based position number and unchecks the rest; if that item has a
    // recording, it is loaded into the playback view. For example, with two recordings,
    // selectItem(2) shows the second glyph, while selectItem(3) only moves the check and leaves
    // recordEdit unchanged.
    private void selectItem(int number) {
        ItemButton ib;
        int index = 1;
        for(Object obj : itemButtons) {
            ib = (ItemButton)obj;
            if(number == index) {
                ib.setChecked(true);
                if(recordedGlyphs.size() >= index) {
                    recordEdit.setGlyph((List)recordedGlyphs.get(index-1));
                }
            }
            else
                ib.setChecked(false);
            index++;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createOverlayViews(LayoutInflater layoutInflater) {
        overlayLayout = (LinearLayout) layoutInflater.inflate(R.layout.overlay_layer,null);
        glyphPanel = (FrameLayout)layoutInflater.inflate(R.layout.view_glyph, null);

        int solidColor = AppPreferences.getInstance(getApplicationContext()).getPanelSolidColor();
        // The panel background must be a GradientDrawable for this cast; its fill is set to the
        // color from preferences.
        GradientDrawable panelBackground = (GradientDrawable)glyphPanel.getBackground();
        panelBackground.setColor(solidColor);

        clearButton = (Button)overlayLayout.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        ItemButton itemButton = (ItemButton)overlayLayout.findViewById(R.id.buttonItem1);
        itemButton.setOnClickListener(this);
        // Only the first button gets the touch listener, so it is the only drag handle for the
        // windows.
        itemButton.setOnTouchListener(this);
        itemButtons.add(itemButton);

        for(int i=2; i<=5; i++) {
            // Buttons 2 to 5 are looked up by resource name, e.g. "buttonItem3", and are added
            // after button 1 in order.
            int id = this.getResources().getIdentifier(String.format("buttonItem%d", i), "id", getPackageName());
            itemButton = (ItemButton)overlayLayout.findViewById(id);
            itemButton.setOnClickListener(this);
            itemButtons.add(itemButton);
        }

        overlayEdit = (GlyphEdit)glyphPanel.findViewById(R.id.glyph);
        overlayEdit.setOnGlyphEndListener(this);

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the row reach other windows.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayParams.x = position.x;
        overlayParams.y = position.y;
        windowManager.addView(overlayLayout, overlayParams);

        glyphParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        glyphParams.gravity = Gravity.TOP | Gravity.LEFT;
        glyphParams.x = position.x;
        // The glyph panel sits 47dp below the row (94px at density 2); onTouch uses the same
        // offset in its lower bound.
        glyphParams.y = position.y + (int)(47.0f*density);
        windowManager.addView(glyphPanel, glyphParams);
    }

    private void showOverlay() {
        visible = true;

        clearButton.setVisibility(View.VISIBLE);
        glyphPanel.setVisibility(View.VISIBLE);
        recordPanel.setVisibility(View.VISIBLE);

        selectItem(1);
    }

    private void createRecordView(LayoutInflater layoutInflater) {
        recordParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        recordParams.gravity = Gravity.TOP | Gravity.LEFT;
        recordParams.x = position.x;
        // Same offset as glyphPanel, so the playback and input panels share one place and the edit
        // mode decides which one is visible.
        recordParams.y = position.y + (int)(47.0f*density);

        recordView = layoutInflater.inflate(R.layout.view_glyph, null);

        ViewGroup.MarginLayoutParams recordPanelLP = new ViewGroup.MarginLayoutParams(200, 200);
        recordPanelLP.setMargins(50, 50, 50, 50);
        recordView.setLayoutParams(recordPanelLP);
        recordView.findViewById(R.id.textRecord).setVisibility(View.GONE);

        recordPanel = (FrameLayout)recordView.findViewById(R.id.glyphPanel);
        recordEdit = (GlyphEdit)recordView.findViewById(R.id.glyph);

        windowManager.addView(recordView, recordParams);
    }

    private void clearItems() {
        // Each stored glyph list is emptied before the outer list is cleared.
        for(Object o : recordedGlyphs) {
            List glyph = (List)o;
            glyph.clear();
        }
        recordedGlyphs.clear();

        ItemButton itemButton = (ItemButton)overlayLayout.findViewById(R.id.buttonItem1);
        itemButton.setImage(null);
        // Button 1 keeps its visibility so there is always something to tap to start a session;
        // buttons 2 to 5 reappear one at a time as onGlyphEnd advances.
        for(int i=2; i<=5; i++) {
            int id = this.getResources().getIdentifier(String.format("buttonItem%d", i), "id", getPackageName());
            itemButton = (ItemButton)overlayLayout.findViewById(id);
            itemButton.setImage(null);
            itemButton.setVisibility(View.GONE);
        }

        currentItem = 1;
    }

    // Starts a recording session from item 1: the input panel is shown, playback is hidden, and
    // earlier recordings are discarded.
    private void enterEditMode() {
        editing = true;
        glyphPanel.setVisibility(View.VISIBLE);
        recordPanel.setVisibility(View.GONE);

        clearItems();
    }

    // Keeps the recordings and switches back to the playback panel.
    private void exitEditMode() {
        editing = false;
        glyphPanel.setVisibility(View.GONE);
        recordPanel.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reset();
        }
    };

    //for touch
    private int touchStartY;
    private int touchDownY;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // distance moved since ACTION_DOWN, as of the previous event
        int distance = touchStartY - touchDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchDownY stays at the press point while touchStartY follows each event, so
                // their difference is the total travel.
                touchStartY = (int)event.getRawY();
                touchDownY = touchStartY;
                touchDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int)event.getRawY() - touchStartY;
                touchStartY = (int)event.getRawY();
                // Total travel under 5dp counts as a tap, so nothing moves; touchStartY still
                // advances, so that travel is never applied later.
                if(Math.abs(distance) < (5.0f*density)) {
                    touchDragging = false;
                    break;
                } else {
                    if(event.getPointerCount() == 1) {
                        touchDragging = true;

                        Display display = windowManager.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int screenHeight = size.y;

                        // The row may not rise above 16.67dp from the top, or sink so low that the
                        // glyph panel 47dp below it would pass the screen bottom. A move that
                        // would cross either limit is dropped, not clamped. For example, at
                        // density 2 a row at y=40 moved by -10 would reach 30, which is under 33,
                        // so it stays put.
                        if(overlayParams.y + deltaY < (16.666666f*density)) {
                            break;
                        } else if(overlayParams.y + deltaY > (screenHeight - (glyphPanel.getHeight() + (int)(47.0f*density)))) {
                            break;
                        }
                        // All three windows shift by the same delta so they stay aligned.
                        overlayParams.y += deltaY;
                        windowManager.updateViewLayout(overlayLayout, overlayParams);

                        glyphParams.y += deltaY;
                        windowManager.updateViewLayout(glyphPanel, glyphParams);

                        recordParams.y += deltaY;
                        windowManager.updateViewLayout(recordView, recordParams);

                        // x is pinned to 0, the left edge, and that is what onDestroy saves.
                        position.x = 0;
                        position.y = overlayParams.y;
                    } else {
                        touchDragging = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(Math.abs(distance) < (5.0f*density)) {
                    touchDragging = false;
                    break;
                }
                break;
            default:
                break;
        }
        // Returning true once a drag has begun consumes the events, including ACTION_UP, so the
        // drag does not also fire button 1's click. ACTION_DOWN always returns false, so taps
        // still reach the button.
        return touchDragging;
    }

    private Point position;
    private boolean touchDragging = false;

    @Override
    public void onClick(View view) {
        int number;
        switch (view.getId()) {
            case R.id.buttonItem1:
            case R.id.buttonItem2:
            case R.id.buttonItem3:
            case R.id.buttonItem4:
            case R.id.buttonItem5:
                // The first tap on any item button while hidden opens a new recording session
                // rather than selecting an item.
                if (!visible) {
                    showOverlay();
                    enterEditMode();
                    return;
                }

                number = 1;
                // 1-based position of the tapped button in itemButtons.
                for(Object o : itemButtons) {
                    if(o.equals(view))
                        break;
                    number++;
                }
                // Tapping the slot that is being recorded keeps the session going.
                if(editing && currentItem == number) {
                    break;
                }
                exitEditMode();
                // If the current slot has no glyph yet, its empty button is hidden. For example,
                // with two recordings and currentItem 3, tapping button 1 hides button 3 and shows
                // the first glyph.
                if(currentItem > recordedGlyphs.size()) {
                    ItemButton ib = (ItemButton)itemButtons.get(currentItem-1);
                    ib.setVisibility(View.GONE);
                }
                selectItem(number);
                break;
            case R.id.buttonClear:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGlyphEnd(List glyph) {
        // Only in edit mode is the glyph stored, as item currentItem, with the input view's bitmap
        // as its button image.
        if(editing) {
            recordedGlyphs.add(glyph);
            int id = getResources().getIdentifier(String.format("buttonItem%d", currentItem), "id", getPackageName());
            ItemButton itemButton = (ItemButton)overlayLayout.findViewById(id);
            itemButton.setImage(overlayEdit.getBitmap());
        }

        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        int maxGlyphs = appPreferences.getMaxGlyphs();
        // Only five buttons exist, so the preference is capped at 5. For example, with maxGlyphs
        // 3, after the third glyph currentItem+1 is 4 > 3, so editing ends and item 1 is shown;
        // with maxGlyphs 8, the session ends after five.
        int maxItems = Math.min(5, maxGlyphs);
        if(currentItem + 1 <= maxItems) {
            ItemButton itemButton;
            currentItem++;
            int id = this.getResources().getIdentifier(String.format("buttonItem%d", currentItem), "id", getPackageName());
            itemButton = (ItemButton)overlayLayout.findViewById(id);
            itemButton.setVisibility(View.VISIBLE);
            selectItem(currentItem);
            // The input view is emptied for the next glyph; the newly selected slot has no
            // recording yet, so the playback view is left as it was.
            overlayEdit.clearGlyph();
        } else {
            exitEditMode();
            selectItem(1);
        }
    }

    // Created by the field initializer, so it exists before onStartCommand builds the notification
    // and registers it.
    private VisibilityReceiver visibilityReceiver = new VisibilityReceiver(this);
    final void showForegroundNotification() {
        Intent configIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.notification_description))
                .setSmallIcon(R.drawable.ic_small_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setWhen(0);

        PendingIntent visibilityPendingIntent;
        // The action offers the opposite of the current state: while visible it sends visibility 2
        // (hide), otherwise 1 (show).
        if(notificationVisible) {
            Intent visibilityIntent = new Intent();
            // The action string is the receiver's class name; onStartCommand registers the receiver
            // once, for the same string.
            visibilityIntent.setAction(visibilityReceiver.getClass().getName());
            visibilityIntent.putExtra("visibility", 2);

            // Request code 0 and the same action make both branches refer to one PendingIntent,
            // and FLAG_UPDATE_CURRENT replaces its extra with the new value.
            visibilityPendingIntent = PendingIntent.getBroadcast(this, 0, visibilityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_small_notification, getString(R.string.notification_button_hide), visibilityPendingIntent);
        } else {
            Intent visibilityIntent = new Intent();
            visibilityIntent.setAction(visibilityReceiver.getClass().getName());
            visibilityIntent.putExtra("visibility", 1);

            visibilityPendingIntent = PendingIntent.getBroadcast(this, 0, visibilityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_small_notification, getString(R.string.notification_button_show), visibilityPendingIntent);
        }
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // Using id 1 each time makes later calls replace the existing notification.
        startForeground(1, notification);
    }

}
