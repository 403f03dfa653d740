/*
 * Lets the user long-press a topic in a grid, drag a floating copy of it across the screen and
 * drop it on a trash zone to remove it. When dragging is enabled, a touch-down on an item records
 * its coordinates and adapter position and posts a runnable to run 1200 ms later. startDrag fills
 * a detached copy of the item layout from the adapter's Topic, adds it as an overlay window
 * through WindowManager and hides the real cell. Move events shift that window by the finger's
 * delta, and up or cancel removes it and calls endDrag. The listener learns of start, entering and
 * leaving the trash zone, removal and end; a position is in the zone when the overlay's top y plus
 * the item height reaches trashBinTopY.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data2.PoetryCoverManager;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.TypefaceManager;

public class DragGridView extends GridView {
    private static final String TAG = "DragRecyclerView";

    private Context context;
    private PoetryCoverManager coverNameMapper;
    private ResourceIdFinder resourceLookup;

    private int downX;
    private int downY;
    private int rawDownX;
    private int rawDownY;
    private int lastX;
    private int lastY;
    /**
     * Difference between the down event's raw screen coordinates and its view-local ones; adding
     * it to a cell's left or top turns grid coordinates into screen coordinates for the overlay,
     * e.g. raw y 300 and local y 90 give 210.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Cached once and never reset; itemHeight also feeds every trash-zone test.
     */
    private int itemWidth;
    private int itemHeight;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragParams;
    /**
     * True only while dragView is attached to the window manager; it guards adding, moving and
     * removing the overlay.
     */
    private boolean windowAdded = false;
    private LinearLayout dragView; // 被拖动的整个item的View

    private boolean dragging = false;
    private boolean canDrag;
    private final long LONG_PRESS_DELAY = 1200;
    private int dragPosition = INVALID_POSITION; // 被拖动的view在GridView中的位置索引
    /**
     * Screen y where the trash zone begins. It stays 0 until setTrashBinTopY is called, and at 0
     * every clamped position counts as inside the zone.
     */
    private int trashBinTopY;

    private Handler handler = new Handler();
    /**
     * Posted on touch-down and removed on up or cancel.
     */
    private Runnable longPressRunnable = new DragGridRunnable(this);
    private ViewGroup dragItemView;
    private DragItemHolder holder;
    private DragListener dragListener;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        coverNameMapper = new PoetryCoverManager();
        resourceLookup = new ResourceIdFinder(context.getResources(),
                context.getApplicationContext());

        initWindowParams();
        initDragView(context);
    }

    /**
     * Inflates one grid item layout and keeps its first child as the floating view. The cover is
     * half the screen width less 40dp on each side, with a 162:137 aspect, e.g. 1080 px wide at 3x
     * density gives (1080 - 120 - 120) / 2 = 420 by 420 * 137 / 162 = 355.
     */
    private void initDragView(Context context){
        FrameLayout viewHolder = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_poetry_manager_layout, null);
        dragView = (LinearLayout) viewHolder.getChildAt(0);
        // Detaching the child leaves it without a parent, which showDragView checks before adding
        // it to the window manager.
        viewHolder.removeViewAt(0);

        holder = new DragItemHolder();
        holder.cover = (ImageView) dragView.findViewById(R.id.poetry_manager_item_cover);
        holder.name = (TextView) dragView.findViewById(R.id.poetry_manager_item_name);
        holder.nickname = (TextView) dragView.findViewById(R.id.poetry_manager_item_nickname);
        TypefaceManager.applyTypeface(this.context, holder.name, holder.nickname);

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        int screenWidth = CommonUtils.getScreenWidth(activity);
        int horizontalMargin = (int) CommonUtils.dpToPx(context, 40.0F);
        int coverWidth = (screenWidth - horizontalMargin - horizontalMargin) / 2;
        int coverHeight = coverWidth * 137 / 162;

        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) holder.cover.getLayoutParams();
        if (coverParams == null) {
            coverParams = new LinearLayout.LayoutParams(coverWidth, coverHeight);
        }
        coverParams.width = coverWidth;
        coverParams.height = coverHeight;
        holder.cover.setLayoutParams(coverParams);
    }

    /**
     * With top-left gravity, x and y are absolute screen offsets. Because the window is not
     * touchable, touches keep reaching this grid during a drag.
     */
    private void initWindowParams(){
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSPARENT;
        dragParams.alpha = 0.8f;
        dragParams.windowAnimations = 0;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Removes any earlier overlay, clamps the position to non-negative values, then adds the
     * overlay only if it is not attached anywhere. If adding fails, dragging stays false, so later
     * moves are ignored.
     */
    private void showDragView(int x, int y) {
        // addView 可能抛出异常，加try catch避免崩溃
        removeDragView();
        dragParams.x = x;
        dragParams.y = y;
        if(dragParams.x < 0) dragParams.x = 0;
        if(dragParams.y < 0) dragParams.y = 0;
        if (!windowAdded && dragView.getParent() == null) {
            dragItemView.setVisibility(View.INVISIBLE);
            try {
                windowManager.addView(dragView, dragParams);
            } catch (Exception e) {
                final StackTraceElement[] stackTrace = new Throwable()
                        .getStackTrace();
                // The first frame of a new Throwable is this method, so the log records this file
                // and line.
                final StackTraceElement stackTraceElement = stackTrace[0];
                ErrorLogger.log(stackTraceElement.getFileName() + ":"
                                + stackTraceElement.getLineNumber(),
                        e.toString());

                dragging = false;
                windowAdded = false;
                return;
            }
            dragging = true;
            windowAdded = true;
            if (dragListener != null) {
                dragListener.onDragStart();
                // The item may already start inside the trash zone.
                if(dragParams.y + itemHeight >= trashBinTopY){
                    dragListener.onEnterTrash();
                }
            }
        }
    }

    /**
     * Shifts the overlay by the finger's movement. The listener hears enter or leave on every
     * move, not only when the state changes.
     */
    private void moveDragView(int deltaX, int deltaY) {
        // 如果未showDragView
        if (dragView == null || !windowAdded) {
            return;
        }
        dragParams.x += deltaX;
        dragParams.y += deltaY;
        if(dragParams.x < 0) dragParams.x = 0;
        if(dragParams.y < 0) dragParams.y = 0;
        windowManager.updateViewLayout(dragView, dragParams);
        if (dragListener != null) {
            if(dragParams.y + itemHeight >= trashBinTopY){
                dragListener.onEnterTrash();
            }else {
                dragListener.onLeaveTrash();
            }
        }
    }

    private void endDrag() {
        if (dragListener != null) {
            // Removal needs the overlay's bottom edge inside the zone and a valid position. The
            // position is reported before onDragEnd.
            if(dragParams.y + itemHeight >= trashBinTopY  && dragPosition != INVALID_POSITION){
                dragListener.onItemRemove(dragPosition);
            }
            dragListener.onDragEnd();
        }
        if (null != dragItemView) {
            dragItemView.setVisibility(View.VISIBLE);
        }
        // dragParams is reset here but dragPosition is not.
        dragParams.x = 0;
        dragParams.y = 0;
    }

    private void removeDragView() {
        if (dragView != null && windowAdded) {
            windowManager.removeViewImmediate(dragView);
            windowAdded = false;
        }
    }

    /**
     * Converts the adapter position into a child index, e.g. position 7 with first visible 4 gives
     * child 3. The child is null if the item has scrolled away.
     */
    public void startDrag() {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return;
        }

        dragItemView = (ViewGroup) getChildAt(dragPosition
                - getFirstVisiblePosition());
        if (dragItemView == null) {
            dragPosition = INVALID_POSITION;
            dragging = false;
            return;
        }

        offsetX = rawDownX - downX;
        offsetY = rawDownY - downY;

        // Adapter items must be Topic. Group type 1 is not draggable, and the method returns
        // before the cell is hidden.
        Topic entry = (Topic) getAdapter().getItem(dragPosition);
        if(entry != null) {
            if(entry.getGroupType() == 1){
                dragging = false;
                return;
            }
            holder.name.setText(entry.getTitle());
            holder.nickname.setText(entry.getCreatedNickname());
            if (!TextUtils.isEmpty(entry.getCover())) {
                holder.cover.setBackgroundResource(resourceLookup.getDrawableId(coverNameMapper.getLocalCoverName(entry.getCover())));
            }
        }

        View itemLayout = dragItemView.getChildAt(0);// item中的第一个子View
        // 只需执行一次
        if (itemWidth <= 0) {
            itemWidth = dragView.getMeasuredWidth();
            if(itemWidth <= 0){
                itemWidth = itemLayout.getMeasuredWidth();
            }
        }
        if (itemHeight <= 0) {
            itemHeight = dragView.getMeasuredHeight();
            if(itemHeight <= 0){
                itemHeight = itemLayout.getMeasuredHeight();
            }
        }
        // Adding the child's margins lines the overlay up with the visible content. The child's
        // layout params must be MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)itemLayout.getLayoutParams();
        int marginLeftOfLayout = layoutParam.leftMargin;
        int marginTopOfLayout = layoutParam.topMargin;
        // E.g. cell left 100, top 400, offset (0, 210) and margins of 10 give an overlay at (110,
        // 620).
        showDragView(dragItemView.getLeft() + offsetX + marginLeftOfLayout, dragItemView.getTop() + offsetY + marginTopOfLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With dragging disabled, the grid behaves as a plain GridView.
        if(!canDrag) return super.onTouchEvent(ev);
        boolean result = true;

        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    downX = lastX = (int) ev.getX();
                    downY = lastY = (int) ev.getY();
                    rawDownX = (int) ev.getRawX();
                    rawDownY = (int) ev.getRawY();
                    int pointPosition = pointToPosition(downX, downY);
                    // A touch between items arms no drag.
                    if (pointPosition == AdapterView.INVALID_POSITION) {
                        return super.onTouchEvent(ev);
                    }
                    dragPosition = pointPosition;
                    // Until the runnable runs, the code below still passes events to GridView, so
                    // scrolling and clicks work.
                    handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (dragging) {
                        int x = (int) ev.getX();
                        int y = (int) ev.getY();
                        // The overlay follows the finger by the same view-local deltas, so it
                        // keeps its offset under the finger.
                        int deltaX = x - lastX;
                        int deltaY = y - lastY;
                        lastX = x;
                        lastY = y;

                        moveDragView(deltaX, deltaY);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancelling the pending runnable stops a short tap from starting a drag.
                    handler.removeCallbacks(longPressRunnable);
                    if (dragging) {
                        // The overlay is removed before endDrag, which still reads dragParams
                        // before resetting them.
                        removeDragView();
                        endDrag();
                        dragging = false;
                        return result;
                    }
                // If no drag is active, up falls through to here and then to GridView, so taps
                // still become item clicks.
                default:
                    break;
            }

            // While dragging, events are consumed so the grid does not scroll under the overlay.
            if (dragging) {
                return result;
            }
        } catch (Exception e) {
        }

        result = super.onTouchEvent(ev);
        return result;
    }

    public void setCanDrag(boolean canDrag){
        this.canDrag = canDrag;
    }

    public void setOnDragListener(DragListener listener){
        dragListener = listener;
    }

    public void setTrashBinTopY(int topY){
        trashBinTopY = topY;
    }

    /**
     * Reports drag events; onEnterTrash and onLeaveTrash may repeat on consecutive moves, and
     * onItemRemove receives the adapter position.
     */
    public static interface DragListener{

        public void onDragStart();

        public void onItemRemove(int itemIndex);

        public void onEnterTrash();

        public void onLeaveTrash();

        public void onDragEnd();

    }

    private class DragItemHolder{
        ImageView cover;
        TextView name;
        TextView nickname;
    }
}
