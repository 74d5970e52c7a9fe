/*
 * Lays out a row or column of IOSTextView children, one per entry in segmentContents, and tracks
 * one selected index. Every content change edits the list and then calls updateSegmentViews, which
 * adds or removes children at the end, rewrites each child's text and rebuilds its state-list
 * background so that only the end items get rounded corners. Child margins and container padding
 * leave gaps through which the container's own rounded background shows, drawn in the selected
 * background color by default. Taps arrive in onClick, which moves the selection and notifies the
 * listener; programmatic selection changes the index without notifying.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.view.DzResource;
import com.syrovia.view.R;

import java.util.ArrayList;

/**
 * 模仿iOS风格的SegmentView控件
 */
public class IOSSegmentView extends LinearLayout implements
        View.OnClickListener,    // 用于响应各项的点击
        IOSStyleView
{
    // 显示的所有内容
    protected final ArrayList<CharSequence> segmentContents = new ArrayList<CharSequence>();

    // 当前的被选中的内容
    protected int segmentSelectedIndex = -1;

    /**
     * Called only from onClick; selectSegment and the content methods change the selection without
     * invoking it.
     */
    protected OnSelectionChanged onSelectionChanged;

    // 使用缺省的背景的标志
    protected boolean useDefaultBackground;

    // 文字尺寸
    protected int segmentTextSize;
    // 文字未选中时的前景色
    protected int segmentForegroundNormal;
    // 文字未选中时的背景色
    protected int segmentBackgroundNormal;
    // 按下时的背景色
    protected int segmentBackgroundPressed;
    // 文字选中时的前景色
    protected int segmentForegroundSelected;
    // 文字选中时的背景色
    protected int segmentBackgroundSelected;
    // 文字不可用时的前景色
    protected int segmentForegroundDisabled;
    // 各个区域的分隔符宽度
    protected int segmentSeperatorWidth;

    public IOSSegmentView(Context context) {
        this(context, null);
    }

    public IOSSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    @TargetApi(11)
    public IOSSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 holds the contents string, 1 the text size, 2 the separator width, and 3 to 8
        // the colors; each value falls back to the resource read just before it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSSegmentView);

        int dimens;
        int color;

        Resources res = getResources();

        dimens = res.getDimensionPixelSize(R.dimen.iOS_segment_seperator_width);
        segmentSeperatorWidth = a.getDimensionPixelSize(2, dimens);

        dimens = res.getDimensionPixelSize(R.dimen.iOS_segment_text_size);
        segmentTextSize = a.getDimensionPixelSize(1, dimens);

        color = res.getColor(R.color.iOS_segmentForegroundNormal);
        segmentForegroundNormal = a.getColor(3, color);

        color = res.getColor(R.color.iOS_segmentBackgroundNormal);
        segmentBackgroundNormal = a.getColor(4, color);

        color = res.getColor(R.color.iOS_segmentForegroundSelected);
        segmentForegroundSelected = a.getColor(5, color);

        color = res.getColor(R.color.iOS_segmentBackgroundSelected);
        segmentBackgroundSelected = a.getColor(6, color);

        color = res.getColor(R.color.iOS_segmentBackgroundPressed);
        segmentBackgroundPressed = a.getColor(7, color);

        color = res.getColor(R.color.iOS_segmentForegroundDisabled);
        segmentForegroundDisabled = a.getColor(8, color);

        // A positive left padding from the layout is kept; otherwise all four sides get the border
        // width, which frames the children with the container background.
        if (getPaddingLeft() <= 0) {
            dimens = res.getDimensionPixelSize(R.dimen.iOS_segment_border_width);
            setPadding(dimens, dimens, dimens, dimens);
        }

        // 调用一下设置背景色，进行缺省的背景创建
        if (this.getBackground() == null) {
            // Passing null goes through setBackgroundDrawable, which installs the rounded default
            // and sets useDefaultBackground; the colors are read first because that default is
            // painted with segmentBackgroundSelected.
            this.setBackground(null);
        }

        // 读取显示的内容
        String contents = a.getString(0);
        // Contents are loaded last, so the children are built with colors, sizes and padding
        // already in place.
        setSegments(contents);

        a.recycle();
    }

    /**
     * 设置显示的所有内容，字符串会被拆分成多项
     */
    public void setSegments(String segmentContents) {
        // Null or empty text yields zero segments; otherwise DzString.split decides how the text
        // is divided.
        if (TextUtils.isEmpty(segmentContents)) {
            setSegments(new String[0]);
        } else {
            setSegments(DzString.split(segmentContents));
        }
    }

    /**
     * 设置显示的所有内容，遇到空的内容会跳过
     */
    public void setSegments(CharSequence[] segmentContents) {
        this.segmentContents.clear();

        if (segmentContents != null) {
            for (CharSequence content : segmentContents) {
                // Null entries are dropped, so indexes count only the kept entries; for example,
                // {"A", null, "B"} gives two segments with "B" at index 1.
                if (content == null) {
                    continue;
                }

                this.segmentContents.add(content);
            }
        }

        updateSegmentViews();

    }

    /**
     * 设置显示的所有内容，遇到空的内容会跳过
     */
    public void setSegments(Iterable<?> segmentContents) {
        this.segmentContents.clear();

        if (segmentContents != null) {
            for (Object content : segmentContents) {
                if (content == null) {
                    continue;
                }

                // Items are stored as their toString text, so later lookups by content compare
                // against strings.
                this.segmentContents.add(content.toString());
            }
        }

        updateSegmentViews();

    }

    /**
     * 设置显示的所有内容，遇到空的内容会跳过
     */
    public void setSegments(Object segmentContents) {
        if (segmentContents instanceof String) {
            setSegments((String) segmentContents);
        } else if (segmentContents instanceof Integer) {
            // Integer and DzInteger values are taken as string resource ids resolved by
            // DzResource; any other type, null included, clears all segments.
            setSegments(DzResource.getString((Integer)segmentContents));
        } else if (segmentContents instanceof DzInteger) {
            setSegments(DzResource.getString(((DzInteger) segmentContents).value));
        } else if (segmentContents instanceof CharSequence[]) {
            setSegments((CharSequence[]) segmentContents);
        } else if (segmentContents instanceof Iterable) {
            setSegments((Iterable<?>) segmentContents);
        } else {
            setSegments("");
        }
    }

    /**
     * 清空所有的内容
     */
    public void clearSegments() {
        segmentContents.clear();

        updateSegmentViews();
    }

    /**
     * 添加一项显示的内容
     */
    public IOSTextView addSegment(CharSequence segmentContent) {
        return addSegment(segmentContent, null);
    }

    /**
     * 添加一项显示的内容
     */
    public IOSTextView addSegment(CharSequence segmentContent, Object tag) {
        return insertSegment(getSegmentCount(), segmentContent, tag);
    }

    /**
     * 插入一项显示的内容
     */
    public IOSTextView insertSegment(int index, CharSequence segmentContent) {
        return insertSegment(index, segmentContent, null);
    }

    /**
     * 插入一项显示的内容
     */
    public IOSTextView insertSegment(int index, CharSequence segmentContent, Object tag) {
        // A null item is refused and null is returned, leaving the list, views and selection
        // unchanged; an index outside 0..count makes ArrayList.add throw before any view is
        // created.
        if (segmentContent == null) {
            return null;
        }

        segmentContents.add(index, segmentContent);

        // The selection follows its item: with item 2 selected, inserting at 1 or at 2 moves the
        // selection to 3.
        if (segmentSelectedIndex >= index) {
            segmentSelectedIndex++;
        }

        IOSTextView view = obtainSegmentView(index);

        view.setTag(tag);

        // The view is placed before updateSegmentViews runs, so the counts already match there and
        // only text and backgrounds are refreshed; neighbors need new backgrounds because an end
        // item can become a middle one.
        this.addView(view, index);

        updateSegmentViews();

        return view;
    }

    /**
     * 删除一项显示的内容
     */
    public void removeSegment(int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= getSegmentCount()) {
            return ;
        }

        segmentContents.remove(index);

        removeViewAt(index);

        // Removing the selected item clears the selection without a callback; removing an earlier
        // item shifts it down, so with 3 selected, removing 1 leaves 2.
        if (index == segmentSelectedIndex) {
            segmentSelectedIndex = -1;
        } else if (index < segmentSelectedIndex) {
            segmentSelectedIndex--;
        }

        updateSegmentViews();

    }

    /**
     * 获得显示的总项数
     */
    public int getSegmentCount() {
        return segmentContents.size();
    }

    /**
     * 设置显示的总项数
     */
    public void setSegmentCount(int count) {
        if (count <= 0) {
            // 删除所有显示的项
            clearSegments();

        } else if (getSegmentCount() != count) {
            // 删除多余的项
            while (getSegmentCount() > count) {
                // Trimming and padding touch only the list, from its end; updateSegmentViews then
                // removes or adds the matching children, and clears a selection that falls past
                // the new count.
                segmentContents.remove(getSegmentCount() - 1);
            }

            // 创建所有的项
            while (getSegmentCount() < count) {
                // Padding items are empty strings.
                segmentContents.add("");
            }

            updateSegmentViews();

        }
    }

    /**
     * 获得指定内容的位置索引号
     */
    public int getSegmentIndex(CharSequence segmentContent) {
        for (int i = 0; i < getSegmentCount(); i++) {
            // The stored entry's equals is used, so a String entry matches only an equal String;
            // the first match wins and -1 means none.
            if (segmentContents.get(i).equals(segmentContent)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找指定Tag的位置索引号
     */
    public int getSegmentIndexByTag(Object tag) {
        // The tag search also covers this container; if the container itself holds the tag,
        // indexOfChild returns -1.
        View view = findViewWithTag(tag);
        return view == null ? -1 : indexOfChild(view);
    }
    /**
     * 查找指定Tag的位置索引号
     */
    public int findSegment(Object tag) {
        return getSegmentIndexByTag(tag);
    }

    /**
     * 选中指定位置的项
     */
    public void selectSegment(int index) {
        // Indexes at or past the count are ignored. Any negative index clears the selection, and
        // does nothing when nothing is selected. Reselecting the current index does nothing, and
        // no listener is called here.
        if (index < getSegmentCount()) {
            if (index < 0) {
                if (segmentSelectedIndex < 0) {
                    return;
                }

                index = -1;

            } else if (segmentSelectedIndex == index) {
                return;
            }

            int old = segmentSelectedIndex;
            if (old >= 0) {
                setSegmentSelected(old, false);
            }

            segmentSelectedIndex = index;

            if (index >= 0) {
                setSegmentSelected(index, true);
            }
        }
    }

    /**
     * 选中指定内容的项
     */
    public void selectSegment(CharSequence segmentContent) {
        selectSegment(getSegmentIndex(segmentContent));
    }

    /**
     * 选中指定Tag内容的项
     */
    public void selectSegmentByTag(Object tag) {
        selectSegment(getSegmentIndexByTag(tag));
    }

    /**
     * 获得选中项的位置索引号
     */
    public int getSelectedIndex() {
        return segmentSelectedIndex;
    }

    /**
     * 获得选中项位置的内容
     */
    public CharSequence getSelectedContent() {
        return segmentSelectedIndex < 0 ? null : segmentContents.get(segmentSelectedIndex);
    }

    /**
     * 获得指定位置的显示控件，index表示获得的位置索引号
     */
    public IOSTextView getSegmentView(int index) {
        return index < 0 || index >= getChildCount() ? null : (IOSTextView)getChildAt(index);
    }

    /**
     * 设置被选中项改变时的监听回调接口
     */
    public void setOnChangedListener(OnSelectionChanged listener) {
        onSelectionChanged = listener;
    }

    /**
     * 获得各项之间的分隔符宽度
     */
    public int getSeperatorWidth() {
        return segmentSeperatorWidth;
    }

    /**
     * 设置各项之间的分隔符宽度
     */
    public void setSeperatorWidth(int seperatorWidth) {
        if (segmentSeperatorWidth == seperatorWidth) {
            return ;
        }

        segmentSeperatorWidth = seperatorWidth;

        int count = this.getChildCount();
        // Only children from index 1 on carry a separator margin, so the first stays flush; the
        // side of the margin follows the orientation.
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            if (getOrientation() == VERTICAL) {
                params.topMargin = seperatorWidth;
            } else {
                params.leftMargin = seperatorWidth;
            }
            // Reassigning the params makes the new margin take effect on the next layout.
            child.setLayoutParams(params);
        }
    }

    /**
     * 设置容器与外面之间的留白
     */
    public void setBorderWidth(int borderWidth) {
        this.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    /**
     * 获得text未被选中时的前景色
     */
    public int getForegroundNormal() {
        return segmentForegroundNormal;
    }

    /**
     * 设置text未被选中时的前景色
     */
    public void setForegroundNormal(int color) {
        if (segmentForegroundNormal == color) {
            return ;
        }

        segmentForegroundNormal = color;

        // Foreground colors live in each child's lighting setters and can be pushed directly,
        // whereas background colors are baked into drawables and need updateSegmentViews to
        // rebuild them.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((IOSTextView)getChildAt(i)).setLightingColorNormal(color);
        }
    }

    /**
     * 获得text未被选中时的背景色
     */
    public int getBackgroundNormal() {
        return segmentBackgroundNormal;
    }

    /**
     * 设置text未被选中时的背景色
     */
    public void setBackgroundNormal(int color) {
        if (segmentBackgroundNormal == color) {
            return ;
        }

        segmentBackgroundNormal = color;

        // 更新所有相关控件的背景色
        updateSegmentViews();
    }

    /**
     * 获得text被选中时的前景色
     */
    public int getForegroundSelected() {
        return segmentForegroundSelected;
    }

    /**
     * 设置text被选中时的前景色
     */
    public void setForegroundSelected(int color) {
        if (segmentForegroundSelected == color) {
            return ;
        }

        segmentForegroundSelected = color;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((IOSTextView)getChildAt(i)).setLightingColorSelected(color);
        }
    }

    /**
     * 获得text被选中时的背景色
     */
    public int getBackgroundSelected() {
        return segmentBackgroundSelected;
    }

    /**
     * 设置text被选中时的背景色
     */
    public void setBackgroundSelected(int color) {
        if (segmentBackgroundSelected == color) {
            return ;
        }

        // Only child drawables are rebuilt; the container's default background keeps its color
        // until setBackground(null), or setOrientation while the default is in use, creates a new
        // one.
        segmentBackgroundSelected = color;

        // 更新所有相关控件的背景色
        updateSegmentViews();
    }


    /**
     * 获得text按下时的背景色
     */
    public int getBackgroundPressed() {
        return segmentBackgroundPressed;
    }

    /**
     * 设置text按下时的背景色
     */
    public void setBackgroundPressed(int color) {
        if (segmentBackgroundPressed == color) {
            return ;
        }

        segmentBackgroundPressed = color;

        // 更新所有相关控件的背景色
        updateSegmentViews();
    }


    /**
     * 获得text不可用时的前景色
     */
    public int getForegroundDisabled() {
        return segmentForegroundDisabled;
    }

    /**
     * 设置text不可用时的前景色
     */
    public void setForegroundDisabled(int color) {
        if (segmentForegroundDisabled == color) {
            return ;
        }

        segmentForegroundDisabled = color;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((IOSTextView)getChildAt(i)).setLightingColorDisabled(color);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Child layout params and corner shapes depend on orientation and are rebuilt. Existing
        // children get their size and separator margin reset for the new orientation.
        super.setOrientation(orientation);

        // The LinearLayout constructor can call this before field initializers run, while
        // segmentContents is still null, so nothing is rebuilt at that point.
        if (segmentContents == null) {
            return;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            // Children get zero length along the main axis so that the weight of 1 from
            // obtainSegmentView splits the space evenly; the separator margin moves to the new
            // axis and the old one is cleared.
            if (getOrientation() == VERTICAL) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = 0;
                params.leftMargin = 0;
                params.topMargin = i > 0 ? segmentSeperatorWidth : 0;
            } else {
                params.width = 0;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.topMargin = 0;
                params.leftMargin = i > 0 ? segmentSeperatorWidth : 0;
            }
            child.setLayoutParams(params);
        }

        // 由于背景色与方向有关，需要更新一下
        updateSegmentViews();
        // Only the default background is rebuilt; a background or color set by the caller is left
        // alone.
        if (useDefaultBackground) {
            setBackground(null);
        }

        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // 指定的是某个颜色，不要使用缺省的背景色
        useDefaultBackground = false;
        super.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so that both entry points share the
        // null-means-default handling.
        setBackgroundDrawable(background);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background == null) {
            // 指定为空时需要重新设置缺省的背景色
            useDefaultBackground = true;
            // A null request never leaves the view without a background: a rounded rectangle in
            // the selected background color takes its place, and the flag lets setOrientation
            // rebuild it.
            background = obtainSelfBackground();
        } else {
            // 指定了具体的背景，不要使用缺省的背景色
            useDefaultBackground = false;
        }

        super.setBackgroundDrawable(background);
    }

    @Override
    public void onClick(View v) {
        // indexOfChild returns -1 for views that are not children; tapping the already selected
        // item does nothing and sends no callback.
        int index = indexOfChild(v);
        if (index < 0 || index == segmentSelectedIndex) {
            return ;
        }

        int old = segmentSelectedIndex;
        if (old >= 0) {
            setSegmentSelected(old, false);
        }

        segmentSelectedIndex = index;

        setSegmentSelected(index, true);

        if (onSelectionChanged != null) {
            // old is -1 when nothing was selected before, so a first tap on item 2 reports -1 and
            // 2.
            onSelectionChanged.onChanged(this, old, index, OnChangeType.UIClick);
        }
    }

    /**
     * 选中或取消选中指定位置的项
     */
    protected void setSegmentSelected(int index, boolean selected) {
        // Bounds use the content count; when updateSegmentViews clears a selection that now lies
        // past the end, the stale old index passed in here is skipped.
        if (index < 0 || index >= getSegmentCount()) {
            return ;
        }

        View view = getChildAt(index);

        view.setSelected(selected);
    }

    /**
     * 获得一个可用的IOSTextView对象
     */
    protected IOSTextView obtainSegmentView(int index) {

        IOSTextView view = new IOSTextView(getContext());

        /**
         * 设置里面每个元素的宽高模式，注意区分横竖排列
         */
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Weight 1 with zero length on the main axis gives every item an equal share; the
            // cross axis fills the container, and items after the first get the separator gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            params.gravity = Gravity.CENTER;
            if (index > 0) {
                params.topMargin = segmentSeperatorWidth;
            }
            view.setLayoutParams(params);

        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.gravity = Gravity.CENTER;
            if (index > 0) {
                params.leftMargin = segmentSeperatorWidth;
            }
            view.setLayoutParams(params);

        }

        // The text size is applied in pixels and only when positive; otherwise the view keeps its
        // own size.
        if (segmentTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, segmentTextSize);
        }
        view.setTextColor(Color.WHITE);

        view.setLightingColorNormal(segmentForegroundNormal);
        // Pressed lighting is set to 0 here; pressed feedback is drawn instead by the pressed
        // layer of the background from obtainViewBackground.
        view.setLightingColorPressed(0);
        view.setLightingColorSelected(segmentForegroundSelected);
        view.setLightingColorDisabled(segmentForegroundDisabled);

        view.setGravity(Gravity.CENTER);
        view.setSelected(false);
        // Clicks go to this container's onClick, which identifies the item by its child index.
        view.setOnClickListener(this);

        view.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * 更新UI，会根据segmentContents中的数据重新显示各项
     */
    protected void updateSegmentViews() {
        int contCount = getSegmentCount();
        int viewCount = getChildCount();

        if (contCount != viewCount) {
            // Children are added or removed only at the end; existing children keep their tag and
            // layout params, and only text and background are refreshed below.
            for (; viewCount < contCount; viewCount++) {
                IOSTextView view = obtainSegmentView(viewCount);
                addView(view);
            }
            for (; viewCount > contCount; viewCount--) {
                View view = getChildAt(viewCount - 1);
                removeView(view);
            }
        }

        for (int i = 0; i < contCount; i++) {
            IOSTextView view = (IOSTextView)getChildAt(i);
            view.setText(segmentContents.get(i));
            // Each child gets a fresh background because corner shapes depend on position and
            // count; going from two items to three turns the old last item into a plain middle
            // one.
            view.setBackgroundDrawable(obtainViewBackground(i));
        }

        // 选中的位置索引号已超出范围时取消选中
        if (segmentSelectedIndex >= getSegmentCount()) {
            // For example, with item 3 selected, shrinking to two items resets the index to -1
            // without a callback.
            selectSegment(-1);
        }
    }

    /**
     * 自己的缺省背景图的生成
     */
    @SuppressWarnings("deprecation")
    protected Drawable obtainSelfBackground() {

        // All four corners use the same radius as the end items, so the container outline matches
        // them.
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);
        float[] outerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };

        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        drawable.getPaint().setColor(segmentBackgroundSelected);

        return drawable;
    }

    /**
     * 自己的某项的背景图的生成
     */
    @SuppressWarnings("deprecation")
    protected Drawable obtainViewBackground(int index) {
        int positionType;
        // With two items, index 0 gets type 0 and index 1 gets type 2; a single item is index 0
        // and is handled below as the all-corners case.
        if (index <= 0) {
            // 左/上边
            positionType = 0;
        } else if (index + 1 >= getSegmentCount()) {
            // 右/下边
            positionType = 2;
        } else {
            // 中间
            positionType = 1;
        }

        Drawable selectedDrawable, pressedDrawable, normalDrawable;
        if (positionType == 1) {
            // 中间的项就没有圆角了
            selectedDrawable = new ColorDrawable(segmentBackgroundSelected);
            pressedDrawable = new ColorDrawable(segmentBackgroundPressed);
            normalDrawable = new ColorDrawable(segmentBackgroundNormal);

        } else {
            int cornerRadius = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);

            // The eight radii are x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so a horizontal first item rounds its left side and a vertical
            // first item rounds its top.
            float[] outerRadius;
            if (positionType == 0 && getSegmentCount() <= 1) {
                // 只有一项时四个角都有圆角
                outerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };

            } else if (positionType == 0) {
                // 第一项时只有两个方向有圆角
                if (getOrientation() == LinearLayout.VERTICAL) {
                    outerRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 };
                } else {
                    outerRadius = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
                }

            } else {
                // 最后一项时也只有两个方向有圆角
                if (getOrientation() == LinearLayout.VERTICAL) {
                    outerRadius = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
                } else {
                    outerRadius = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
                }
            }

            // One shape is shared by the three drawables; only their paint colors differ.
            Shape shape = new RoundRectShape(outerRadius, null, null);

            ShapeDrawable shapeDrawable;

            shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.getPaint().setColor(segmentBackgroundSelected);
            selectedDrawable = shapeDrawable;

            shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.getPaint().setColor(segmentBackgroundPressed);
            pressedDrawable = shapeDrawable;

            shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.getPaint().setColor(segmentBackgroundNormal);
            normalDrawable = shapeDrawable;
        }

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so selected wins over pressed and a
        // selected item being pressed keeps the selected color; the empty set matches any state
        // and serves as the normal fallback.
        drawable.addState(SELECTED_STATE_SET, selectedDrawable);
        drawable.addState(PRESSED_STATE_SET, pressedDrawable);
        drawable.addState(EMPTY_STATE_SET, normalDrawable);

        return drawable;
    }
}
