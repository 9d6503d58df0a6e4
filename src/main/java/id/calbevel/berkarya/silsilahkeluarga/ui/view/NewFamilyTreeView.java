/*
 * Custom ViewGroup that lays family members out in up to three centred rows of equal-sized nodes
 * and paints the connecting lines behind them. drawFamilyTree reads relatives through
 * FamilyDBHelper, builds node views into rows and records each connection in lines. onMeasure,
 * onLayout and onDraw then turn rows and lines into sizes, positions and strokes. Every size comes
 * from one unit that depends on scale, so setScale resizes the existing nodes and requests a new
 * layout. Nodes keep the beans they were built from, so drawFamilyTree must run again after the
 * database changes.
 */
package id.calbevel.berkarya.silsilahkeluarga.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.calbevel.berkarya.silsilahkeluarga.R;
import id.calbevel.berkarya.silsilahkeluarga.db.FamilyDBHelper;
import id.calbevel.berkarya.silsilahkeluarga.interfaces.OnFamilyClickListener;
import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.utils.Fungsi;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the family around one member: its father and mother on top, the member (selected) and
 * its spouse in the middle, its children below, each child followed by its spouse when
 * setShowBottomSpouse(true). A node shows the picture, or the avatar for the sex code, and the
 * name; couples are joined by a line, and each couple by an elbow line to its children. A tap on
 * a node is handed to the OnFamilyClickListener.
 */
public class NewFamilyTreeView extends ViewGroup {
    /**
     * zoomIn multiplies scale by this and zoomOut divides by it: 1, then 1.25, then 1.5625, and
     * back down again.
     */
    private static final float ZOOM_STEP = 1.25f;
    /** Avatar size in dp at scale 1; node width, gaps and rows follow from it. */
    private static final int UNIT_DP = 24;
    /**
     * ARGB: the 0x40 alpha byte makes the fill about a quarter opaque, so the node's picture and
     * name show through it.
     */
    private static final int SELECTED_COLOR = 0x402E7D32;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The rows of node views, top to bottom; empty rows are left out. */
    private final List<List<View>> rows = new ArrayList<>();
    /** Couples as {a, b}; descents as {parent, other parent or the same, child}. */
    private final List<View[]> lines = new ArrayList<>();
    private OnFamilyClickListener listener;
    private boolean showBottomSpouse;
    private float scale = 1f;

    public NewFamilyTreeView(Context context) {
        this(context, null);
    }

    public NewFamilyTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the lines would not be painted.
        setWillNotDraw(false);
        linePaint.setColor(Color.GRAY);
        // The line is 2 dp wide, whatever the screen density.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnFamilyClickListener(OnFamilyClickListener listener) {
        this.listener = listener;
    }

    public void setShowBottomSpouse(boolean showBottomSpouse) {
        this.showBottomSpouse = showBottomSpouse;
    }

    /**
     * Draws the tree from this member, reading its relatives from the database.
     */
    public void drawFamilyTree(FamilyBean member) {
        // Clears the previous tree first, so repeated calls replace it rather than add to it.
        destroyView();
        // Set before the node is built, because addNode reads this flag to colour the background.
        member.setSelect(true);
        FamilyDBHelper db = new FamilyDBHelper(getContext());
        FamilyBean spouse = db.findFamilyById(member.getSpouseId());
        List<FamilyBean> parents = new ArrayList<>();
        // Father first, then mother; a missing parent is skipped, so the top row holds zero, one
        // or two nodes.
        for (String id : new String[]{member.getFatherId(), member.getMotherId()}) {
            FamilyBean parent = db.findFamilyById(id);
            if (parent != null) {
                parents.add(parent);
            }
        }
        // Children found by fatherId come first, then those found by motherId, each group in
        // numeric id order.
        List<FamilyBean> children = db.findAllMemberByFatherId(member.getMemberId());
        children.addAll(db.findAllMemberByMotherId(member.getMemberId()));

        List<View> top = addRow();
        for (FamilyBean parent : parents) {
            addNode(parent, top);
        }
        List<View> middle = addRow();
        View me = addNode(member, middle);
        // With no spouse, couple is the member itself, which onDraw treats as a single parent.
        View couple = spouse == null ? me : addNode(spouse, middle);
        List<View> bottom = addRow();
        for (FamilyBean child : children) {
            View node = addNode(child, bottom);
            // Descent lines start from the member–couple pair, so each child hangs from the middle
            // of the couple line.
            lines.add(new View[]{me, couple, node});
            if (showBottomSpouse) {
                // Children's spouses are loaded only when bottom spouses are shown, and each one
                // is placed right after its child in the row.
                db.setSpouse(child);
                if (child.getSpouse() != null) {
                    lines.add(new View[]{node, addNode(child.getSpouse(), bottom)});
                }
            }
        }
        db.closeDB();
        // The parents' descent runs from between the first and last top nodes down to the member;
        // with one parent, both ends are the same node.
        if (!top.isEmpty()) {
            lines.add(new View[]{top.get(0), top.get(top.size() - 1), me});
            if (top.size() == 2) {
                lines.add(new View[]{top.get(0), top.get(1)});
            }
        }
        if (couple != me) {
            lines.add(new View[]{me, couple});
        }
        // Empty rows are dropped after all nodes exist, so a missing parent row leaves no gap: the
        // middle row becomes row 0.
        rows.removeIf(List::isEmpty);
        requestLayout();
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Nodes were sized with the unit in force when they were created, so each node's avatar
        // and text size is redone here.
        for (int i = 0; i < getChildCount(); i++) {
            sizeNode((LinearLayout) getChildAt(i));
        }
        requestLayout();
        invalidate();
    }

    /** Makes the tree larger. */
    public void zoomIn(View view) {
        setScale(scale * ZOOM_STEP);
    }

    /** Makes the tree smaller. */
    public void zoomOut(View view) {
        setScale(scale / ZOOM_STEP);
    }

    /** Drops the nodes and the lines. */
    public void destroyView() {
        // rows and lines must be cleared along with the children, or onLayout and onDraw would
        // keep using detached views.
        removeAllViews();
        rows.clear();
        lines.clear();
    }

    private List<View> addRow() {
        List<View> row = new ArrayList<>();
        rows.add(row);
        return row;
    }

    private View addNode(final FamilyBean bean, List<View> row) {
        LinearLayout node = new LinearLayout(getContext());
        node.setOrientation(LinearLayout.VERTICAL);
        node.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView picture = new ImageView(getContext());
        if (TextUtils.isEmpty(bean.getMemberImg())) {
            picture.setImageResource("2".equals(bean.getSex())
                    ? R.drawable.ic_avatar_female : R.drawable.ic_avatar_male);
        } else {
            picture.setImageBitmap(
                    Fungsi.getCircleBitmap(new Fungsi().StringToBitMap(bean.getMemberImg())));
        }
        TextView name = new TextView(getContext());
        name.setText(bean.getMemberName());
        name.setGravity(Gravity.CENTER);
        name.setMaxLines(2);
        node.addView(picture);
        node.addView(name);
        if (bean.isSelect()) {
            node.setBackgroundColor(SELECTED_COLOR);
        }
        node.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFamilySelect(bean);
                }
            }
        });
        sizeNode(node);
        addView(node);
        row.add(node);
        return node;
    }

    private void sizeNode(LinearLayout node) {
        int unit = unit();
        // The avatar is a square one unit wide, and the name's text size is 0.3 units in pixels; a
        // 48 px unit gives 14.4 px text.
        node.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(unit, unit));
        ((TextView) node.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.3f);
    }

    private int unit() {
        // Example: scale 1 at density 2 gives round(24 × 1 × 2) = 48 px; after one zoomIn it gives
        // round(60) = 60 px.
        return Math.round(UNIT_DP * scale * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unit = unit();
        int most = 0;
        for (List<View> row : rows) {
            most = Math.max(most, row.size());
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Every node gets the same 2-unit square whatever its name length; a long name wraps
            // to at most two lines inside it.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(unit * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(unit * 2, MeasureSpec.EXACTLY));
        }
        // Width is 2.5 units per node of the widest row (2 for the node, 0.5 for the gap) plus a
        // half-unit margin. Height is 3 units per row plus a half unit. With a 48 px unit, three
        // nodes and three rows ask for 408 × 456 px.
        setMeasuredDimension(resolveSize(most * unit * 5 / 2 + unit / 2, widthMeasureSpec),
                resolveSize(rows.size() * unit * 3 + unit / 2, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int unit = unit();
        for (int i = 0; i < rows.size(); i++) {
            List<View> row = rows.get(i);
            // Centres the row: n nodes span n × 2.5u − 0.5u, and this expression is (width − span)
            // / 2. With width 408, u 48 and two nodes, the span is 216 and x starts at 96.
            int x = (r - l - row.size() * unit * 5 / 2 + unit / 2) / 2;
            // Rows start half a unit down and sit 3 units apart, leaving a 1-unit gap below each
            // 2-unit node for the lines.
            int y = i * unit * 3 + unit / 2;
            for (View node : row) {
                node.layout(x, y, x + unit * 2, y + unit * 2);
                x += unit * 5 / 2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (View[] line : lines) {
            View a = line[0];
            View b = line[1];
            // Horizontal start of a descent: halfway between the two ends of the pair, or the
            // node's own centre when both ends are the same view.
            float x = (centre(a) + centre(b)) / 2f;
            // From the line between a couple, or from below a single parent.
            float y = a == b ? a.getBottom() : a.getTop() + unit() / 2f;
            // A pair of two views gets a straight line between their centres, half a unit below
            // their top.
            if (line.length == 2) {
                canvas.drawLine(centre(a), y, centre(b), y, linePaint);
            } else {
                View child = line[2];
                // The elbow bends halfway between the bottom of the upper node and the child's
                // top.
                float mid = (a.getBottom() + child.getTop()) / 2f;
                // drawLines reads four floats per segment: down from the pair, across to the
                // child's centre, then down to the child's top.
                canvas.drawLines(new float[]{x, y, x, mid, x, mid, centre(child), mid,
                        centre(child), mid, centre(child), child.getTop()}, linePaint);
            }
        }
    }

    private static float centre(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }
}
