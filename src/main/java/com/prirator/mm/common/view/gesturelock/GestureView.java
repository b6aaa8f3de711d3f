package com.prirator.mm.common.view.gesturelock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link View} that displays a square grid of numbered points (nodes). When a user slides their
 * finger over multiple nodes, the view is updated to display arrows and lines connecting them.
 */
@SuppressLint("NewApi")
public class GestureView extends View {
    /** Current touch location (x) */
    private int touchX;
    /** Current touch location (y) */
    private int touchY;
    /** Divisor of the cell size used when computing the arrow inset */
    private int gridDivisor = 6;
    /** Node size, in pixels */
    private int nodeSize;
    /** Horizontal shift of the outer columns, in pixels */
    private int edgeOffset = 25;
    /** Scale applied to the arrow inset */
    private float insetRatio = .6F;
    /** Color used to draw lines and arrows, in hex */
    private int lineColor = Color.rgb(76, 148, 243);
    /** Color used to draw lines in the error state, in hex */
    private int lineErrorColor = Color.rgb(253, 72, 101);
    /** The width of lines */
    private int lineWidth = 2;
    /** The node that the user's finger was last over, or <code>null</code> */
    private Node lastNode;
    /** The nine nodes of the grid */
    private Node[] nodes = new Node[9];
    /** The node connection map */
    private Map<String, Node> connectors = new HashMap<String, Node>();
    /**
     * Gap between nodes, in pixels
     */
    private int nodeGap;
    /**
     * A list of all the node pairs
     * (one pair represents the start and end of one line)
     */
    private List<Pair<Node, Node>> segments = new ArrayList<Pair<Node, Node>>();
    /** The offset from line endpoints to nodes, in pixels */
    private int lineInset;
    /** Canvas for new line drawing. See {@link #onDraw(Canvas)} */
    private Canvas lineCanvas;
    /** Buffer for caching. See {@link #onDraw(Canvas)} */
    private Bitmap lineBitmap;
    /** Canvas for new arrow drawing. See {@link #onDraw(Canvas)} */
    private Canvas arrowCanvas;
    /** Buffer for caching. See {@link #onDraw(Canvas)} */
    private Bitmap arrowBitmap;
    private Paint linePaint;
    private boolean touchEnabled = true;
    private StringBuilder path = new StringBuilder();
    private int[] screenSize;
    /**
     * Node Bitmap
     */
    private Bitmap nodeNormalBitmap = null;
    private Bitmap nodePressedBitmap = null;
    private Bitmap nodeWrongBitmap = null;
    /**
     * The Arrow Bitmap
     */
    private Bitmap arrowNormalBitmap = null;
    private Bitmap arrowWrongBitmap = null;

    /**
     * Password validate
     */
    private boolean verifyMode;
    private String expectedPath;
    private GestureListener listener;

    /**
     * Loads the node and arrow bitmaps and the line colors from the style attributes; an absent
     * bitmap attribute gives the art the layouts set.
     *
     * @param context Context to use to load resources.
     */
    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only index 0 is read; it sets the measured width and the node size and gap.
        screenSize = StringUtils.getScreenSize(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.GestureView, defStyle, 0);
        nodeNormalBitmap = ((BitmapDrawable) getResources().getDrawable(
                a.getResourceId(R.styleable.GestureView_gesture_node_normal, com.prirator.medical.R.drawable.gesture_node_normal))).getBitmap();
        nodePressedBitmap = ((BitmapDrawable) getResources().getDrawable(
                a.getResourceId(R.styleable.GestureView_gesture_node_pressed, com.prirator.medical.R.drawable.gesture_node_pressed))).getBitmap();
        nodeWrongBitmap = ((BitmapDrawable) getResources().getDrawable(
                a.getResourceId(R.styleable.GestureView_gesture_node_wrong, com.prirator.medical.R.drawable.gesture_node_wrong))).getBitmap();
        arrowNormalBitmap = ((BitmapDrawable) getResources().getDrawable(a.getResourceId(R.styleable.GestureView_arrow_normal, com.prirator.medical.R.drawable.gesture_arrow_normal)))
                .getBitmap();
        arrowWrongBitmap = ((BitmapDrawable) getResources().getDrawable(a.getResourceId(R.styleable.GestureView_arrow_wrong, com.prirator.medical.R.drawable.gesture_arrow_wrong)))
                .getBitmap();

        // When an attribute is absent, the field's initial color is kept.
        lineColor = a.getInt(R.styleable.GestureView_line_color, lineColor);
        lineErrorColor = a.getInt(R.styleable.GestureView_line_error_color, lineErrorColor);
        
        // 设置九个圆圈的大小和间距
        nodeSize = screenSize[0] / 17 * 3;
        // The width is split into 17 units: three nodes of 3 units and four gaps of 2 (9 + 8 =
        // 17). Division comes first, so for 1080 px: 1080 / 17 = 63, node 189, gap 126.
        nodeGap = screenSize[0] / 17 * 2;
        a.recycle();
        init();
    }

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Recreates all nine nodes with empty bounds. Positions arrive in layoutNodes, so nodeAt
     * matches nothing before the first size change. The connector map is filled only while empty.
     */
    public void init() {
        // Create a list of Node objects
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new Node(null, i);
        }
        // Create a map of Node connections
        // Nodes lying between two other nodes
        if (connectors.size() == 0) {
            connectors.put("1,3", findNodeByNumber(2));
            connectors.put("1,7", findNodeByNumber(4));
            connectors.put("1,9", findNodeByNumber(5));
            connectors.put("2,8", findNodeByNumber(5));
            connectors.put("3,7", findNodeByNumber(5));
            connectors.put("3,9", findNodeByNumber(6));
            connectors.put("4,6", findNodeByNumber(5));
            connectors.put("7,9", findNodeByNumber(8));
        }
        // Convert the line width from dp to pixels
        lineWidth = (int) (getContext().getResources().getDisplayMetrics().density * lineWidth + .5F);
        Point windowSize = new Point();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(windowSize);
        linePaint = new Paint(Paint.DITHER_FLAG);
        // 设置填充类型为空心
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
    }

    /**
     * Takes a 1-based number and returns the node whose index is one less. Returns null for
     * numbers outside 1..9.
     */
    public Node findNodeByNumber(int row_col) {
        Node result = null;
        for (Node node : nodes) {
            if (node.getIndex() == row_col - 1) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Orders the pair smaller first, so direction does not matter: 9 to 1 and 1 to 9 both look up
     * "1,9". Returns null for pairs with no node between them.
     */
    public Node getConnector(Node dotA, Node dotB) {
        int dotAvalue = dotA.getIndex() + 1;
        int dotBvalue = dotB.getIndex() + 1;
        String key = dotAvalue < dotBvalue ? dotAvalue + "," + dotBvalue
                : dotBvalue + "," + dotAvalue;
        return connectors.get(key);
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent's measure spec is ignored. Height drops two gaps because rows start at 0 and
        // end without a trailing gap. For 1080 px: 1080 - 252 = 828, while the bottom row ends at
        // 819.
        int selfWidth = screenSize[0];
        int selfHeight = selfWidth - nodeGap * 2;
        setMeasuredDimension(selfWidth, selfHeight);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int previousWidth, int previousHeight) {
        super.onSizeChanged(w, h, previousWidth, previousHeight);

        // Create the buffers
        lineBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        lineCanvas = new Canvas();
        lineCanvas.setBitmap(lineBitmap);

        arrowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        arrowCanvas = new Canvas();
        arrowCanvas.setBitmap(arrowBitmap);

        layoutNodes(w, h);
    }

    /**
     * Calculates the bounding box of each node
     */
    private void layoutNodes(int w, int h) {
        int size = w / 3;
        // Distance of the arrows from the start node's center
        lineInset = (int) ((size / 2 - size / gridDivisor) * insetRatio);
        for (int i = 0; i < nodes.length; i++) {
            // 行
            int y = i / 3;
            // 列
            int x = i % 3;

            // Column x starts after x + 1 gaps and x nodes. The top edge subtracts one gap so the
            // first row starts at 0. For 1080 px, column 1 spans 441..630 and row 1 spans
            // 315..504.
            int left = (x + 1) * nodeGap + nodeSize * x;
            int top = (y + 1) * nodeGap + nodeSize * y - nodeGap;

            int right = (x + 1) * (nodeGap + nodeSize);
            int bottom = (y + 1) * (nodeGap + nodeSize) - nodeGap;

            // 这样是为了将这9个点摆放好
            if (x == 0) {
                left = left - edgeOffset;
                right = right - edgeOffset;
            }
            if (x == 2) {
                left = left + edgeOffset;
                right = right + edgeOffset;
            }
            if (nodes[i] == null) {
                // 生成9个方块
                Rect bounds = new Rect(left, top, right, bottom);
                nodes[i] = new Node(bounds, i);
            } else {
                // Bounds are updated in place so Node objects already held in segments and the
                // connector map follow the new layout.
                Rect bounds = nodes[i].getBounds();
                bounds.left = left;
                bounds.top = top;
                bounds.right = right;
                bounds.bottom = bottom;
            }
        }
    }

    /** 设置验证模式 */
    public void setGestureCallBack(boolean verifyMode, String expectedPath, GestureListener listener) {
        // expectedPath is compared with the recorded path, the concatenated 0-based indices such
        // as "0148". It must be non-null whenever verifyMode is true. A null listener keeps the
        // previous one, and one must be set before the first finger lift.
        this.verifyMode = verifyMode;
        this.expectedPath = expectedPath;
        if (listener != null) {
            this.listener = listener;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the line layer
        drawLineLayer(canvas);

        // Draw the nodes
        drawNodes(canvas);

        // Draw the arrow layer
        drawArrowLayer(canvas);
    }

    /**
     * Paints the line drawing buffer to the given canvas
     */
    private void drawLineLayer(Canvas canvas) {
        // Drawn before the nodes so the node images cover the line ends at each centre.
        canvas.drawBitmap(lineBitmap, 0, 0, null);
    }

    /**
     * Draws each node, depending on it's selected state
     */
    private void drawNodes(Canvas canvas) {
        for (Node node : nodes) {
            Bitmap nodeBitmap = node.getBitmap(getContext());
            // A null source rectangle scales the whole bitmap into the node bounds, so node images
            // take the layout size, not their own.
            canvas.drawBitmap(nodeBitmap, null, node.getBounds(), linePaint);
        }
    }

    /**
     * Paints the arrow drawing buffer to the given canvas
     */
    private void drawArrowLayer(Canvas canvas) {
        // Drawn after the nodes, so arrows stay visible over node images.
        canvas.drawBitmap(arrowBitmap, 0, 0, null);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an error is shown, events are still consumed so nothing else receives them, but no
        // state changes.
        if (!touchEnabled) {
            return true;
        }
        Node nextNode;
        // Restore the normal line color
        linePaint.setColor(lineColor);

        // getAction is compared directly, so only these three actions are handled. ACTION_CANCEL
        // and pointer down/up events fall through and are consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // The path is not cleared here; only resetTask clears it, so without a reset a new
                // gesture appends to the previous one. A touch outside every node leaves lastNode
                // null until MOVE enters one.
                lastNode = nodeAt(touchX, touchY);
                if (lastNode != null) {
                    lastNode.setState(NodeState.SELECTED);
                    path.append(lastNode.getIndex());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // No reset happens on lift; the recorded path and selection stay until
                // showErrorThenReset runs.
                if (verifyMode) {
                    if (expectedPath.equals(path.toString())) {
                        listener.onPatternMatch();
                    } else {
                        listener.onPatternMismatch();
                    }
                } else {
                    listener.onPatternInput(path.toString());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Repaints only committed segments, erasing the previous frame's line and arrow to
                // the finger.
                redrawSegments();
                nextNode = nodeAt((int) event.getX(), (int) event.getY());

                if (lastNode == null && nextNode == null) {
                    break;
                } else if (lastNode == null) {
                    // The first node entered after starting outside the grid becomes the start of
                    // the pattern.
                    lastNode = nextNode;
                    lastNode.setState(NodeState.SELECTED);
                    path.append(lastNode.getIndex());
                }

                // Only a different, not yet selected node extends the pattern. Crossing an already
                // selected node only draws the line to the finger.
                if (nextNode != null && !lastNode.equals(nextNode)
                        && NodeState.SELECTED != nextNode.getState()) {
                    lineCanvas.drawLine(lastNode.getCenterX(), lastNode.getCenterY(),
                            nextNode.getCenterX(), nextNode.getCenterY(), linePaint);
                    // An arrow toward the finger; SELECTED and NORMAL draw the same arrow image.
                    drawSegmentToPoint(lastNode, event.getX(), event.getY(), NodeState.SELECTED);

                    nextNode.setState(NodeState.SELECTED);

                    // Looks for any connector between these nodes
                    Node connector = getConnector(lastNode, nextNode);
                    // A skipped midpoint that is still free is added between the two, e.g. going
                    // from index 0 to 2 the path gains "12". A midpoint already selected is passed
                    // over and not recorded again.
                    if (connector != null && NodeState.SELECTED != connector.getState()) {

                        Pair<Node, Node> segment = new Pair<Node, Node>(lastNode, connector);
                        segments.add(segment);
                        path.append(connector.getIndex());

                        segment = new Pair<Node, Node>(connector, nextNode);
                        segments.add(segment);
                        path.append(nextNode.getIndex());

                        connector.setState(NodeState.SELECTED);
                        lastNode = nextNode;
                    } else {
                        Pair<Node, Node> segment = new Pair<Node, Node>(lastNode, nextNode);
                        segments.add(segment);
                        path.append(nextNode.getIndex());
                        lastNode = nextNode;
                    }
                } else {
                    // Temporary line to the finger; the next MOVE clears it through
                    // redrawSegments.
                    lineCanvas.drawLine(lastNode.getCenterX(), lastNode.getCenterY(),
                            event.getX(), event.getY(), linePaint);
                    drawSegmentToPoint(lastNode, event.getX(), event.getY(), NodeState.NORMAL);
                }
                invalidate();
                break;
        }// end switch
        return true;
    }// end onTouchEvent

    /**
     * Posted on the view's queue. Clears the path and segments, wipes both layers, returns every
     * node to NORMAL and re-enables touch.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            path = new StringBuilder();
            // 重置
            segments.clear();
            // 重绘一次
            redrawSegments();
            // 會從新刷新UI
            for (Node drawerNode : nodes) {
                drawerNode.setState(NodeState.NORMAL);
            }
            invalidate();
            touchEnabled = true;
        }
    };

    /**
     * A zero or negative duration skips the error display and leaves touch enabled; the reset is
     * still posted.
     */
    public void showErrorThenReset(long duration) {
        if (duration > 0) {
            touchEnabled = false;
            markWrong();
        }

        postDelayed(resetTask, duration);
    }

    /**
     * Returns the node under the current touch position
     */
    private Node nodeAt(int x, int y) {
        // Right and bottom edges are exclusive, and points in gaps return null.
        for (Node node : nodes) {
            if (x >= node.getLeft()
                    && x < node.getRight()
                    && y >= node.getTop()
                    && y < node.getBottom()) {
                return node;
            }
        }
        return null;
    }

    /**
     * 重绘
     */
    private void redrawSegments() {
        // CLEAR mode wipes the buffer to transparent pixels. Segments are redrawn with whatever
        // color linePaint holds.
        lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        arrowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // segments存储正确的每点的位置
        for (Pair<Node, Node> segment : segments) {
            lineCanvas.drawLine(segment.first.getCenterX(), segment.first.getCenterY(),
                    segment.second.getCenterX(), segment.second.getCenterY(), linePaint);
            drawArrow(segment.first, segment.second, NodeState.NORMAL);
        }
    }

    private void markWrong() {
        lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        arrowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The paint stays in the error color until the next touch event restores it.
        linePaint.setColor(lineErrorColor);
        for (Pair<Node, Node> segment : segments) {
            // Only nodes in a segment turn WRONG. A one-node pattern has no segment, so its node
            // stays SELECTED.
            segment.first.setState(NodeState.WRONG);
            segment.second.setState(NodeState.WRONG);
            lineCanvas.drawLine(segment.first.getCenterX(), segment.first.getCenterY(),
                    segment.second.getCenterX(), segment.second.getCenterY(), linePaint);
            drawArrow(segment.first, segment.second, NodeState.WRONG);
        }
        invalidate();
    }

    /**
     * @from 当滑动还没有triggle的时候,就是滑到一个还没有的点
     */
    private void drawSegmentToPoint(Node from, float x, float y, NodeState slectedState) {
        // A zero-size node whose centre is the finger position, so the arrow geometry can treat
        // the finger like a node; its index is not used.
        Node node = new Node((int) x, (int) y, 0);
        drawArrow(from, node, slectedState);
    }

    /**
     * Draws one arrow between the given nodes in the arrow layer
     */
    private void drawArrow(Node from, Node to, NodeState slectedState) {
        // Null when the target is closer than lineInset to the start centre, so no arrow is drawn
        // that near the start node.
        Point arrowPoint = LineGeometry.pointAlongLine(lineInset, from, to);
        if (arrowPoint != null) {
            float a = LineGeometry.angleBetween(from, to);
            ArrowSprite arrow = new ArrowSprite(getContext(),
                    arrowPoint,
                    a,
                    arrowNormalBitmap,
                    arrowWrongBitmap);
            // The ArrowSprite constructor has subtracted half the bitmap size from arrowPoint, so
            // the translate below moves to the bitmap's top-left. The matrix then rotates about
            // the bitmap's centre, which lands on the computed point.
            arrowCanvas.save();
            // Translate the canvas to the arrow's center so that rotation occurs correctly
            arrowCanvas.translate(arrowPoint.x, arrowPoint.y);
            Bitmap b = arrow.getBitmap(slectedState);
            arrowCanvas.drawBitmap(b, arrow.getMatrix(), linePaint);
            arrowCanvas.restore();
        }
    }

    /**
     * Represents the selected state of a single node
     */
    class Node {
        private Bitmap normalBitmap;
        private Bitmap pressedBitmap;
        private Bitmap wrongBitmap;
        private NodeState state = NodeState.NORMAL;
        private Rect bounds;
        private int index;

        public Node(Rect bounds, int index) {
            // A null rectangle becomes an empty one, so the bound getters never dereference null.
            this.bounds = bounds != null ? bounds : new Rect();
            this.index = index;
        }

        public Node(int x, int y, int index) {
            // Zero-size rectangle at the point, whose centre is exactly (x, y).
            this(new Rect(x, y, x, y), index);
        }

        /**
         * Copies the enclosing view's bitmaps. It runs on every getBitmap call, so a node always
         * shows the view's current images.
         */
        public void loadBitmaps(Context context) {
            this.normalBitmap = nodeNormalBitmap;
            this.pressedBitmap = nodePressedBitmap;
            this.wrongBitmap = nodeWrongBitmap;
        }

        public void setState(NodeState selected) {
            this.state = selected;
        }

        public NodeState getState() {
            return state;
        }

        /**
         * Returns the bitmap for the node's current state.
         *
         * @param context
         * @return
         */
        public Bitmap getBitmap(Context context) {
            Bitmap bit = null;
            loadBitmaps(context);
            switch (state) {
                case NORMAL:
                    bit = this.normalBitmap;
                    break;
                case SELECTED:
                    bit = this.pressedBitmap;
                    break;
                case WRONG:
                    bit = this.wrongBitmap;
                    break;
                default:
                    break;
            }
            return bit;
        }

        public Rect getBounds() {
            return bounds;
        }

        public int getLeft() {
            return bounds.left;
        }

        public int getRight() {
            return bounds.right;
        }

        public int getTop() {
            return bounds.top;
        }

        public int getBottom() {
            return bounds.bottom;
        }

        public int getCenterX() {
            return bounds.centerX();
        }

        public int getCenterY() {
            return bounds.centerY();
        }

        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof Node) {
                Node otherDot = (Node) o;
                // Compares bounds, state and index, so a node does not equal a copy of itself in
                // another state.
                result = this.bounds.equals(otherDot.bounds)
                        && this.state == otherDot.state
                        && this.index == otherDot.index;
            }
            return result;
        }
    }

    public interface GestureListener {
        public void onPatternMatch();

        public void onPatternInput(String path);

        public void onPatternMismatch();
    }
}
