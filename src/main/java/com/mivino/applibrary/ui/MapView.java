/*
 * Draws the links between access point icons that sit in a sibling RelativeLayout, as a layer
 * rebuilt from scratch on each onDraw. Each draw first scans the parent FrameLayout for that
 * RelativeLayout and records every ImageView's top-left corner and its AccessPointDevice tag in
 * two index-aligned lists. It then walks the node pairs and asks Utilities for each side's mesh
 * entry about the other. With exactly two icons, each live node gets a half-ellipse with a small
 * triangular head and a rate label. Otherwise each linked pair gets one or two straight arrows,
 * offset to opposite sides of the center line and labeled with the rate.
 */
package com.mivino.applibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.Utilities;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Link;
import com.mivino.applibrary.api.entities.topology.MeshDevice;
import com.mivino.applibrary.util.Direction;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    /**
     * Number of polygon vertices that getAxisAlignedArrowPoints fills (indices 0 to 6); the array
     * in drawBezierPathWithArrowFromPoint is sized from it, so the two must change together.
     */
    private static final int kArrowPointCount = 7;
    private Context context;
    /**
     * Width in pixels of the last ImageView found by gatherImagesAndLocations; every offset treats
     * all icons as this wide, and half of it is also used for vertical centering, so icons are
     * treated as square.
     */
    private int drawableWidth;

    /**
     * Top-left corners of the icons in the RelativeLayout's coordinates; entry i belongs to
     * nodeList entry i, and both lists are replaced on every draw.
     */
    public ArrayList<int[]> locationPoints = null;
    public List<AccessPointDevice> nodeList = null;

    public MapView(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);

    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setWillNotDraw(false);

        // Positions are re-read on every frame so the lines follow icons that were added, removed
        // or moved since the last draw.
        gatherImagesAndLocations();

        drawOvalAndArrow(canvas);
    }

    private void gatherImagesAndLocations() {
        nodeList = new ArrayList<>();
        locationPoints = new ArrayList<>();
        int[] coordinate;

        //Accessing the current Relative Layout where the images are being added.
        FrameLayout fl = (FrameLayout) getParent();
        // The parent must be a FrameLayout for the cast above, and only its first RelativeLayout
        // child is searched.
        RelativeLayout rl = null;
        int numChildren = fl.getChildCount();
        int numImageviews;

        //Loop on current views inside the Frame layout to find the Relative layout which is containing the access point images
        for (int i = 0; i < numChildren; i++) {
            if (fl.getChildAt(i) instanceof RelativeLayout) {
                rl = (RelativeLayout) fl.getChildAt(i);
                break;
            }
        }

        if (rl == null) {
            // Without a RelativeLayout both lists stay empty, so drawOvalAndArrow draws nothing.
            return;
        }

        numImageviews = rl.getChildCount();

        for (int i = 0; i < numImageviews; i++) {
            if (rl.getChildAt(i) instanceof ImageView) {
                ImageView node = (ImageView) rl.getChildAt(i);
                if (node instanceof ImageView) {
                    // Left and top are in the RelativeLayout's coordinates but are used unchanged
                    // on this view's canvas, so the two views have to share the same origin inside
                    // the FrameLayout.
                    coordinate = new int[]{node.getLeft(), node.getTop()};
                    // Each ImageView's tag must be an AccessPointDevice; other child views are
                    // skipped and do not shift the indices of the two lists.
                    nodeList.add((AccessPointDevice) node.getTag());
                    drawableWidth = node.getWidth();
                    locationPoints.add(coordinate);
                }
            }
        }
    }

    private void drawOvalAndArrow(Canvas canvas) {
        int[] originLocationPoints, destLocationPoints;
        int[] locationPoint1, locationPoint2;
        Link link;

        int numberOfObjects = locationPoints.size();
        // Two icons are drawn as a pair of half-ellipses, one per direction; each live node draws
        // the arc for its own view of the link, using its mesh entry for the other node's MAC
        // address.
        if (numberOfObjects == 2) {
            originLocationPoints = locationPoints.get(0);
            destLocationPoints = locationPoints.get(1);

            locationPoint1 = new int[]{originLocationPoints[0], originLocationPoints[1]};
            locationPoint2 = new int[]{destLocationPoints[0], destLocationPoints[1]};

            AccessPointDevice node1 = nodeList.get(0);
            AccessPointDevice node2 = nodeList.get(1);

            //Node 1 is alive.
            if (node1.isAlive()) {
                long txpr;
                List<MeshDevice> meshDeviceList = Utilities.retrieveMeshNodeList(node1.getDeviceList());
                if (meshDeviceList != null && meshDeviceList.size() > 0) {
                    MeshDevice meshDevice = Utilities.getMeshDevice(meshDeviceList, node2.getMacAddress());
                    if (meshDevice != null) {
                        txpr = meshDevice.getTxpr();
                        int linkColor = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node2);
                        // Only the direction seen by node1 is filled in; the two-node branch of
                        // drawLine reads only the outgoing rate and color.
                        link = new Link(txpr, null, linkColor, 0);
                        drawLine(link, new Point(locationPoint1[0], locationPoint1[1]), new Point(locationPoint2[0], locationPoint2[1]), canvas, Direction.TOPtoBOTTOM.ordinal(), numberOfObjects);
                    }
                }
            }

            //Node 2 is alive.
            if (node2.isAlive()) {
                long txpr;
                List<MeshDevice> meshDeviceList = Utilities.retrieveMeshNodeList(node2.getDeviceList());
                if (meshDeviceList != null && meshDeviceList.size() > 0) {
                    MeshDevice meshDevice = Utilities.getMeshDevice(meshDeviceList, node1.getMacAddress());
                    if (meshDevice != null) {
                        txpr = meshDevice.getTxpr();


                        int linkColor = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node1);
                        link = new Link(txpr, null, linkColor, 0);
                        // Same Link shape, but the other orientation makes drawLine draw the
                        // opposite half of the ellipse, so both arcs can show at once.
                        drawLine(link, new Point(locationPoint1[0], locationPoint1[1]), new Point(locationPoint2[0], locationPoint2[1]), canvas, Direction.BOTTOMtoTOP.ordinal(), numberOfObjects);
                    }
                }
            }

        } else {

            // Every unordered pair (i, j) with i < j is visited once, so n icons give n(n-1)/2
            // checks, for example 3 pairs for 3 icons; with zero or one icon nothing is drawn.
            for (int i = 0; i < numberOfObjects; i++) {
                AccessPointDevice node1 = nodeList.get(i);
                for (int j = i + 1; j < numberOfObjects; j++) {
                    AccessPointDevice node2 = nodeList.get(j);

                    List<MeshDevice> meshDeviceList;
                    MeshDevice meshDevice;
                    int linkColor;
                    Long txpr;
                    if (node1.isAlive()) {
                        meshDeviceList = Utilities.retrieveMeshNodeList(node1.getDeviceList());
                        if (meshDeviceList != null) {
                            meshDevice = Utilities.getMeshDevice(meshDeviceList, node2.getMacAddress());
                            if (meshDevice != null) {
                                txpr = meshDevice.getTxpr();
                                // When both nodes are live and each lists the other, one Link
                                // carries both rates and colors and drawLine draws two arrows.
                                if (node2.isAlive()) {
                                    linkColor = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node2);
                                    meshDeviceList = Utilities.retrieveMeshNodeList(node2.getDeviceList());
                                    meshDevice = Utilities.getMeshDevice(meshDeviceList, node1.getMacAddress());
                                    if (meshDevice != null) {
                                        Long txpr1 = meshDevice.getTxpr();
                                        int linkColor1 = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node1);
                                        link = new Link(txpr, txpr1, linkColor, linkColor1);
                                        drawLine(link, new Point(locationPoints.get(i)[0], locationPoints.get(i)[1]), new Point(locationPoints.get(j)[0], locationPoints.get(j)[1]), canvas, Direction.TOPtoBOTTOM.ordinal(), numberOfObjects);
                                    } else {
                                        // The live peer does not list node1, so only the outgoing
                                        // arrow is drawn.
                                        link = new Link(txpr, null, linkColor, 0);
                                        drawLine(link, new Point(locationPoints.get(i)[0], locationPoints.get(i)[1]), new Point(locationPoints.get(j)[0], locationPoints.get(j)[1]), canvas, Direction.TOPtoBOTTOM.ordinal(), numberOfObjects);
                                    }
                                } else {
                                    // The peer is not alive, so the rate shown is 0 even though
                                    // node1 still has a mesh entry for it; the color still comes
                                    // from that entry's RSSI.
                                    txpr = 0L;
                                    linkColor = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node2);
                                    link = new Link(txpr, null, linkColor, 0);
                                    drawLine(link, new Point(locationPoints.get(i)[0], locationPoints.get(i)[1]), new Point(locationPoints.get(j)[0], locationPoints.get(j)[1]), canvas, Direction.TOPtoBOTTOM.ordinal(), numberOfObjects);
                                }
                            }
                        }
                    } else if (node2.isAlive()) {
                        meshDeviceList = Utilities.retrieveMeshNodeList(node2.getDeviceList());
                        meshDevice = Utilities.getMeshDevice(meshDeviceList, node1.getMacAddress());
                        if (meshDevice != null) {
                            txpr = 0L;
                            linkColor = Utilities.retrieveLinkColor(meshDevice.getRssi(), context, node1);
                            link = new Link(null, txpr, 0, linkColor);
                            drawLine(link, new Point(locationPoints.get(i)[0], locationPoints.get(i)[1]), new Point(locationPoints.get(j)[0], locationPoints.get(j)[1]), canvas, Direction.TOPtoBOTTOM.ordinal(), numberOfObjects);
                        }
                    }
                }
            }
        }
    }

    private void drawLine(Link link, Point point1, Point point2, Canvas canvas, int orientation, int nodeCount) {
        int dim = getResources().getDimensionPixelSize(R.dimen.baseTextSize);
        float pixelValue = Utilities.dpToPixels(getContext(), 7);
        Paint textPaint = new Paint();
        Paint oval = new Paint();
        textPaint.setColor(getResources().getColor(R.color.baseSemiTransparentBlack));
        textPaint.setTextSize(dim);
        oval.setAntiAlias(true);
        oval.setStrokeWidth(2f);

        // Horizontal center of the first icon, with y half an icon above its top edge; integer
        // division means a width of 101 gives an offset of 50.
        float firstStartX = point1.x + drawableWidth / 2;
        float firstStartY = point1.y - drawableWidth / 2;

        // Distance between the two top-left corners, truncated to int, used to put the arrowhead
        // at the far end of the arc.
        int len = (int) Math.sqrt(((point1.x - point2.x) * (point1.x - point2.x)) + ((point1.y - point2.y) * (point1.y - point2.y)));

        oval.setStyle(Paint.Style.STROKE);

        if (nodeCount == 2) {
            RectF rct = new RectF();
            // Ellipse bounds run from the first icon's left edge to the second icon's right edge,
            // and from the first icon's vertical center to the second's, so the arc joins both
            // centers when the first icon sits above the second.
            rct.set(point1.x, point1.y + drawableWidth / 2, point2.x + drawableWidth, point2.y + drawableWidth / 2);

            // Math.sin and Math.cos take radians, so the 35 and 145 degree angles are converted.
            int firstStartAngle = (int) (drawableWidth / 2 * Math.sin(Math.toRadians(35)));
            // Offsets of a point at 35 degrees on a circle of radius half the icon width; with
            // width 100 these are 28 and 40. The 145 degree values also come out as 28 and 40,
            // since sin 145 = sin 35 and -cos 145 = cos 35.
            int firstEndAngle = (int) (drawableWidth / 2 * Math.cos(Math.toRadians(35)));
            int firstStartAngleInverse = (int) (drawableWidth / 2 * Math.sin(Math.toRadians(145)));
            int firstEndAngleInverse = (int) (drawableWidth / 2 * -Math.cos(Math.toRadians(145)));

            Path path = new Path();
            switch (orientation) {
                case 0:
                    oval.setColor(link.getOutgoingLinkColor());
                    // Canvas angles start at 3 o'clock and grow clockwise, so start 270 with sweep
                    // 180 draws the right half from top to bottom; case 1 draws the left half from
                    // bottom to top.
                    canvas.drawArc(rct, 270, 180, false, oval);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    float firstCoordilateX = firstStartX - firstStartAngle;
                    float firstCoordilateY = firstStartY + len + firstEndAngle;
                    oval.setStyle(Paint.Style.FILL);
                    // Three points form a small filled triangle near the lower end of the right
                    // arc; pixelValue (7dp) sets its size.
                    path.moveTo(firstCoordilateX, firstCoordilateY + drawableWidth);
                    path.lineTo(firstCoordilateX - pixelValue, firstCoordilateY - pixelValue + drawableWidth);
                    path.lineTo(firstStartX + (pixelValue * 2) - firstStartAngle, firstCoordilateY + drawableWidth);
                    path.lineTo(firstCoordilateX, firstCoordilateY + drawableWidth);
                    canvas.drawPath(path, oval);
                    oval.setColor(getResources().getColor(R.color.baseSemiTransparentBlack));
                    oval.setTextSize(dim);
                    // The case 0 label sits right of the first icon, at the vertical midpoint
                    // between the two icons.
                    canvas.drawText(link.getOutgoingTxpr() + " Mbps", point1.x + drawableWidth - dim, ((point1.y + point2.y) / 2) + drawableWidth / 2, oval);
                    break;
                case 1:
                    oval.setColor(link.getOutgoingLinkColor());
                    canvas.drawArc(rct, 90, 180, false, oval);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    float secondCoordilateX = firstStartX - firstStartAngleInverse;
                    float secondCoordilateY = firstStartY - firstEndAngleInverse;
                    oval.setStyle(Paint.Style.FILL);
                    // Mirror image of case 0: the triangle sits near the upper end of the left
                    // arc, with its points offset in the opposite x and y directions.
                    path.moveTo(secondCoordilateX, secondCoordilateY + drawableWidth);
                    path.lineTo(secondCoordilateX + pixelValue, secondCoordilateY + pixelValue + drawableWidth);
                    path.lineTo(firstStartX - (pixelValue * 2) - firstStartAngleInverse, secondCoordilateY + drawableWidth);
                    path.lineTo(secondCoordilateX, secondCoordilateY + drawableWidth);
                    canvas.drawPath(path, oval);
                    oval.setColor(getResources().getColor(R.color.baseSemiTransparentBlack));
                    oval.setTextSize(dim);
                    canvas.drawText(link.getOutgoingTxpr() + " Mbps", point2.x - drawableWidth / 2 - dim, ((point1.y + point2.y) / 2) + drawableWidth / 2, oval);
                    break;
                default:// Not drawing for any other orientation.
                    break;
            }
        } else {
            // Calculate the start and end point of the vector line
            float leftX = point1.x + drawableWidth / 2;
            float leftY = point1.y + drawableWidth / 2;
            float rightX = point2.x + drawableWidth / 2;
            float rightY = point2.y + drawableWidth / 2;
            float txtHeightWidth = Utilities.dpToPixels(getContext(), 8);

            // Angle of the center line in radians, between -pi/2 and pi/2 because atan loses the
            // quadrant; a vertical pair divides by zero in float and gets plus or minus pi/2.
            float slope = (float) Math.atan((rightY - leftY) / (rightX - leftX));

            float startX, startY, endX, endY;
            // The comparisons restore the quadrant: each end is pulled half an icon width along
            // the line toward the other, so arrows start and stop at the icon edges. Example:
            // centers (0,0) and (100,100), width 40, slope pi/4 give start (14.1,14.1) and end
            // (85.9,85.9).
            if (leftX <= rightX) {
                startX = (float) (leftX + (Math.cos(Math.abs(slope)) * drawableWidth) / 2);
                endX = (float) (rightX - (Math.cos(Math.abs(slope)) * drawableWidth) / 2);
            } else {
                startX = (float) (leftX - (Math.cos(Math.abs(slope)) * drawableWidth) / 2);
                endX = (float) (rightX + (Math.cos(Math.abs(slope)) * drawableWidth) / 2);
            }

            if (leftY <= rightY) {
                startY = (float) (leftY + (Math.sin(Math.abs(slope)) * drawableWidth) / 2);
                endY = (float) (rightY - (Math.sin(Math.abs(slope)) * drawableWidth) / 2);
            } else {
                startY = (float) (leftY - (Math.sin(Math.abs(slope)) * drawableWidth) / 2);
                endY = (float) (rightY + (Math.sin(Math.abs(slope)) * drawableWidth) / 2);
            }


            PointF startPoint, endPoint;
            if (link.getOutgoingTxpr() != null) {
                // Outgoing arrow is shifted to one side of the center line
                startPoint = new PointF(startX - (float) (Math.sin(slope) * txtHeightWidth), (float) (Math.cos(slope) * txtHeightWidth) + startY);
                endPoint = new PointF(endX - (float) (Math.sin(slope) * txtHeightWidth), (float) (txtHeightWidth * Math.cos(slope)) + endY);

                // The offset (-sin, cos) times 8dp is perpendicular to the center line, so this
                // arrow runs from start to end on one side of it.
                oval.setStyle(Paint.Style.FILL);
                oval.setColor(link.getOutgoingLinkColor());
                // Arrow tail is 2px wide and the head 12dp wide and 12dp long.
                drawBezierPathWithArrowFromPoint(startPoint, endPoint, 2, Utilities.dpToPixels(context, 12), Utilities.dpToPixels(context, 12), canvas, oval);
                addTxprOntoLines(startPoint, endPoint, link.getOutgoingTxpr(), slope, canvas);
            }

            if (link.getIncomingTxpr() != null) {
                // Incoming arrow runs the opposite way, shifted to the other side
                startPoint = new PointF(endX + (float) Math.sin(slope) * txtHeightWidth, endY - (float) Math.cos(slope) * txtHeightWidth);
                endPoint = new PointF(startX + (float) Math.sin(slope) * txtHeightWidth, startY - (float) Math.cos(slope) * txtHeightWidth);

                oval.setStyle(Paint.Style.FILL);
                oval.setColor(link.getIncomingLinkColor());
                drawBezierPathWithArrowFromPoint(startPoint, endPoint, 2, Utilities.dpToPixels(context, 12), Utilities.dpToPixels(context, 12), canvas, oval);
                addTxprOntoLines(startPoint, endPoint, link.getIncomingTxpr(), slope, canvas);
            }
        }
    }

    private void addTxprOntoLines(PointF startPoint, PointF endPoint, Long txpr, float slope, Canvas canvas) {
        // Midpoint of the arrow.
        PointF pointCenter2 = new PointF(startPoint.x - ((startPoint.x - endPoint.x) / 2), startPoint.y - ((startPoint.y - endPoint.y) / 2));
        // Moved a quarter of the remaining way toward the end, so the label sits at 5/8 of the
        // arrow; from (0,0) to (80,0) this gives (50,0).
        PointF pointCenter1 = new PointF(pointCenter2.x - ((pointCenter2.x - endPoint.x) / 4), pointCenter2.y - ((pointCenter2.y - endPoint.y) / 4));
        float textSizeX = pointCenter1.x;
        float textSizeY = pointCenter1.y;
        // A new LinearLayout and TextView are built, measured, laid out and drawn straight onto
        // the canvas on every call, without being added to the view hierarchy.
        LinearLayout rlText = new LinearLayout(context);

        TextView txv = new TextView(context);
        txv.setVisibility(VISIBLE);
        if (txpr != null) {
            txv.setText(txpr.toString() + " Mbps");
        }

        rlText.addView(txv);
        rlText.measure(canvas.getWidth(), canvas.getHeight());

        // X and Y are set so the measured center of the text lands on the 5/8 point.
        float textOriginX = textSizeX - txv.getMeasuredWidth() / 2;
        float textOriginY = textSizeY - txv.getMeasuredHeight() / 2;
        txv.setX(textOriginX);
        txv.setY(textOriginY);
        // Rotating by the line's angle keeps the label along the arrow; since atan stays between
        // -90 and 90 degrees, the text never reads upside down.
        txv.setRotation((float) Math.toDegrees(slope));
        txv.setBackgroundColor(getResources().getColor(R.color.defaultGray));
        // Layout has to run before draw, because a view that was never laid out has no size to
        // draw into.
        rlText.layout((int) textOriginX, (int) textOriginY, (int) textSizeX + txv.getMeasuredWidth() / 2, (int) textSizeY + txv.getMeasuredHeight() / 2);
        rlText.draw(canvas);
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering; createBitmap sizes the result
     * to the rotated bounds, so 90 degrees swaps width and height.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Builds the arrow along the positive x axis from 0 to the start-to-end distance, then rotates
     * and moves it so the tip lands on endPoint.
     */
    private void drawBezierPathWithArrowFromPoint(PointF startPoint, PointF endPoint, float tailWidth, float headWidth, float headLength, Canvas canvas, Paint oval) {
        float xDist = endPoint.x - startPoint.x;
        float yDist = endPoint.y - startPoint.y;
        float length = (float) Math.hypot(xDist, yDist);

        PointF[] points = new PointF[kArrowPointCount];
        getAxisAlignedArrowPoints(points, length, tailWidth, headWidth, headLength);

        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);

        for (int i = 1; i < points.length; i++) {
            PointF pt = points[i];
            path.lineTo(pt.x, pt.y);
        }
        path.close();
        path.transform(transformForStartPoint(startPoint, endPoint, length));
        //now lets put the drawing onto the screen
        canvas.drawPath(path, oval);
    }

    private void getAxisAlignedArrowPoints(PointF[] points, float length, float tailWidth, float headWidth, float headLength) {
        // The shaft runs from x 0 to length minus headLength and the head from there to the tip at
        // (length, 0), with y as half-widths above and below the axis; with length 100 and a 30 by
        // 30 head, the shaft ends at x 70 and the head spans y 15 to -15.
        float tailLength = length - headLength;
        points[0] = new PointF(0, tailWidth / 2);
        points[1] = new PointF(tailLength, tailWidth / 2);
        points[2] = new PointF(tailLength, headWidth / 2);
        points[3] = new PointF(length, 0);
        points[4] = new PointF(tailLength, -headWidth / 2);
        points[5] = new PointF(tailLength, -tailWidth / 2);
        points[6] = new PointF(0, -tailWidth / 2);
    }

    private Matrix transformForStartPoint(PointF startPoint, PointF endPoint, float length) {
        // Cosine and sine of the start-to-end direction; length must be nonzero for these to be
        // finite.
        float cosine = (endPoint.x - startPoint.x) / length;
        float sine = (endPoint.y - startPoint.y) / length;

        Matrix matrix = new Matrix();
        // Row-major affine matrix that rotates by that direction and then moves to startPoint.
        // Example: start (10,20), end (10,70), length 50 give cosine 0 and sine 1, and the tip
        // (50,0) maps to (10,70).
        float[] matrixValues = new float[]{
                cosine, -sine, startPoint.x,
                sine, cosine, startPoint.y,
                0, 0, 1};
        matrix.setValues(matrixValues);
        return matrix;
    }
}
