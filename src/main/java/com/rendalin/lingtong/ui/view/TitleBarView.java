/*
 * Title bar built from the common_titlebar layout: a left text with a start icon, a second left
 * text, centre and right texts, two right images and a checkbox image. Colours and the left icon
 * come from XML attributes when present, otherwise from app colour resources. initView() applies
 * them once after inflation, and the colour fields are read only there. The public setters change
 * text, visibility, images and click listeners of those children, and several of them swap which
 * child of a pair is visible, either the two left texts or the checkbox and the right text.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

/**
 * 自定义TitleBar
 *
 */
public class TitleBarView extends RelativeLayout
{
    // 绘图相关
    private RelativeLayout title;

    private int backgroundColor;
    private int textColor;
    private int picColor;
    private int centerImageRes;

    // 控件
    private TextView leftContent;
    private TextView leftContent2;
    private TextView centerContent;
    private TextView rightContent;
    private ImageView right1View;
    private ImageView right2View;
    private ImageView cBox;

    // 构造函数
    public TitleBarView(Context context)
    {
        super(context);

        // Without attributes, parseAttributes is not called, so the default colours are set here
        // and the default back icon is used.
        backgroundColor = getResources().getColor(R.color.yellow_view);
        textColor = getResources().getColor(R.color.white);
        picColor = getResources().getColor(R.color.white);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // 解析属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
        // parseAttributes must run before initView(), because initView() reads the colour fields
        // and centerImageRes that it sets.
        parseAttributes(a);

        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // 解析属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
        parseAttributes(a);

        initView(context);
    }

    /**
     * 解析属性
     *
     */
    private void parseAttributes(TypedArray a)
    {
        // Indexes 0 to 3 of the Titlebar styleable are background, text colour, image tint and the
        // left icon resource; the TypedArray is recycled here and must not be used afterwards.
        backgroundColor = a.getColor(0, getResources().getColor(R.color.yellow_view));
        textColor = a.getColor(1, getResources().getColor(R.color.white));
        picColor = a.getColor(2, getResources().getColor(R.color.white));
        centerImageRes = a.getResourceId(3, 0);
        a.recycle();
    }

    /**
     * 初始化视图
     *
     */
    private void initView(Context context)
    {
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below search inside this bar.
        LayoutInflater.from(context).inflate(R.layout.common_titlebar, this);
        title = (RelativeLayout)findViewById(R.id.common_titlebar);
        leftContent = (TextView)findViewById(R.id.common_titlebar_tv_left);
        leftContent2 = (TextView)findViewById(R.id.common_titlebar_tv_left_two);
        centerContent = (TextView)findViewById(R.id.common_titlebar_tv_center);
        rightContent = (TextView)findViewById(R.id.common_titlebar_tv_right);
        right1View = (ImageView)findViewById(R.id.common_titlebar_img_right_one);
        right2View = (ImageView)findViewById(R.id.common_titlebar_img_right_two);
        cBox = (ImageView)findViewById(R.id.common_titlebar_checkBox);

        title.setBackgroundColor(backgroundColor);
        leftContent.setTextColor(textColor);
        leftContent2.setTextColor(textColor);
        centerContent.setTextColor(textColor);
        rightContent.setTextColor(textColor);
        // Tints the images of the right views and the checkbox with picColor, and ImageView keeps
        // the filter when setImageResource later changes the image.
        right1View.setColorFilter(picColor);
        right2View.setColorFilter(picColor);
        cBox.setColorFilter(picColor);
        // A centerImageRes of 0 means no icon attribute was given, so rail_back is used; either
        // way the icon is sized 11 by 20 dp, for example 22 by 40 px at density 2.0.
        if(centerImageRes == 0 ){
            Drawable drawable = getResources().getDrawable(R.drawable.rail_back);
            Rect rect=new Rect(0,0,(int)dp2px(11),(int)dp2px(20));
            drawable.setBounds(rect);
            // setCompoundDrawables draws with the bounds already set on the drawable, so setBounds
            // has to come first.
            leftContent.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable = getResources().getDrawable(centerImageRes);
            Rect rect=new Rect(0,0,(int)dp2px(11),(int)dp2px(20));
            drawable.setBounds(rect);
            leftContent.setCompoundDrawables(drawable,null,null,null);
        }

    }

    public void setRightViewEnable(boolean isREnable){
        // A disabled view does not deliver clicks to its listener.
        rightContent.setEnabled(isREnable);
    }

    /**
     * 设置左按钮显示或隐藏
     *
     */
    public void setLeftViewVisible(boolean isShown)
    {
        leftContent.setVisibility(isShown?View.VISIBLE:View.GONE);
    }

    /**
     * 设置显示CheckBox
     *
     */
    public void setCheckBox(String text) {
        // A non-null text shows the checkbox with its unselected background and also writes the
        // text into the right view; null hides only the checkbox and leaves the right text
        // unchanged.
        if (text != null) {
            cBox.setBackgroundResource(R.drawable.transport);
            cBox.setVisibility(View.VISIBLE);
            rightContent.setText(text);
        } else {
            cBox.setVisibility(View.GONE);
        }
    }

    public void setCheckBox(int i, String s){
        // Any value other than -1 shows the checkbox in place of the right text and ignores s; -1
        // shows the right text with s and hides the checkbox.
        if (i != -1) {
            cBox.setVisibility(View.VISIBLE);
            rightContent.setVisibility(View.GONE);
        } else {
            rightContent.setVisibility(View.VISIBLE);
            rightContent.setText(s);
            cBox.setVisibility(View.GONE);

        }
    }


    public void setCheckBoxChecked(boolean check){
        // Swaps the checkbox background between the selected and unselected drawables; no checked
        // state is kept here, so callers must track it.
        if (check) {
            cBox.setBackgroundResource(R.drawable.single_selected_pressed);
        } else {
            cBox.setBackgroundResource(R.drawable.transport);
        }
    }

    public void setPopWindow(PopupWindow popupWindow, TitleBarView mTitleBarView) {
        // The transparent background is set before showing, and the popup is anchored below the
        // given bar, shifted right by half its width. Focus and outside touch are set after
        // showing, so update() is called to apply them to the window already shown.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(mTitleBarView, mTitleBarView.getWidth()/2, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 修改标题背景资源文件
     *
     */
    public void setTitleBackgroundResource(int resId)
    {
        title.setBackgroundResource(resId);
    }

    /**
     * 修改右1图片资源文件
     *
     */
    public void setImgRightOneResource(int resId)
    {
        // Setting an image also makes the view visible, so no separate visibility call is needed,
        // and setImgRightTwoResource works the same way.
        right1View.setImageResource(resId);
        right1View.setVisibility(View.VISIBLE);
    }

    /**
     * 修改右2图片资源文件
     *
     */
    public void setImgRightTwoResource(int resId)
    {
        right2View.setImageResource(resId);
        right2View.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左按钮内容
     *
     */
    public void setLeftViewContont(String c)
    {
        leftContent.setText(c);
    }

    //设置左边关闭按钮
    public void setLeftClosedView() {
        // Swaps the left text and its icon for leftContent2.
        leftContent.setVisibility(View.GONE);
        leftContent2.setVisibility(View.VISIBLE);
    }
    //设置左边按钮背景
    public void setLeftViewBackground(int rID){
        //设置关闭按钮图片
        Drawable drawable = getResources().getDrawable(rID);
        // The bounds take the drawable's own intrinsic size.
        Rect rect=new Rect(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.setBounds(rect);
        // Replaces the left text's start drawable, the same slot that initView() fills with the
        // back icon, and leaves its background as it is.
        leftContent.setCompoundDrawables(drawable,null,null,null);

    }
    /**
     * 设置左按钮的点击事件
     *
     */
    public void setLeftViewOnClickListener(OnClickListener onClickListener)
    {
        // Both left texts get the listener, so clicks keep working whichever of them
        // setLeftClosedView() left visible.
        leftContent.setOnClickListener(onClickListener);
        leftContent2.setOnClickListener(onClickListener);
    }

    /**
     * 设置中间按钮的内容
     *
     */
    public void setCenterViewContent(String c)
    {
        centerContent.setText(c);
    }

    /**
     * 设置右按钮的内容
     *
     */
    public void setRightViewContent(String c)
    {
        rightContent.setText(c);
    }

    /**
     * 设置右按钮的点击事件
     *
     */
    public void setRightViewOnClickListener(OnClickListener onClickListener)
    {
        rightContent.setOnClickListener(onClickListener);
    }

    /**
     * 设置右1按钮的点击事件
     *
     */
    public void setImgRightOneOnclickListener(OnClickListener onClickListener) {
        right1View.setOnClickListener(onClickListener);
    }

    /**
     * 设置右2按钮的点击事件
     *
     */
    public void setImgRightTwoOnclickListener(OnClickListener onClickListener) {
        right2View.setOnClickListener(onClickListener);
    }

    public void setCheckBoxOnclickListener(OnClickListener onClickListener) {
        cBox.setOnClickListener(onClickListener);
    }

    /**
     * 获取中间的TextView
     *
     */
    public TextView getCenterContent() {
        return centerContent;
    }

    public ImageView getRight1View() {
        return right1View;
    }

    public void setTitleVisibility(boolean isShow) {
        if (isShow) {
            // Changes the visibility of the inflated title layout, not of this view itself.
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
    }

    public void setRightViewVisible(boolean isShow) {
        if (isShow) {
            rightContent.setVisibility(VISIBLE);
        } else {
            rightContent.setVisibility(GONE);
        }
    }

    public float dp2px(int dpValue) {
        // Converts dp to pixels with the display density; callers cast the result to int, which
        // truncates, so 11 dp at density 1.5 gives 16.5 and then 16 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
    }
}
