/*
 * Autocomplete text field that shows a clear icon in its right compound-drawable slot while it has
 * focus and holds text, and empties itself when a touch is released over that icon. The widget
 * listens to its own focus and text changes. Both listeners, plus setEnabled, go through
 * setClearIconVisible, which swaps only the right drawable and keeps the other three. The icon is
 * held in a field so it can be removed and restored without reloading it.
 */
package cn.sellavia.app.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;

import cn.sellavia.app.android.R;

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends AutoCompleteTextView implements
        View.OnFocusChangeListener, TextWatcher {

    // 删除按钮的引用
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(
                    R.drawable.ic_clear_edit);
        }

        // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
        // it already has; without them the icon would not show at its size.
        clearIcon.setBounds(
                0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight()
        );

        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);

        // Only the right padding changes, to a fixed 20 pixels; left, top and bottom keep their
        // current values.
        setPadding(getPaddingLeft(), getPaddingTop(), 20, getPaddingBottom());
    }

    /**
     * 因为不能直接给EditText设置点击事件，所以用抬起的位置来模拟点击事件：抬起时横坐标大于
     * EditText的宽度 - 图标宽度的两倍 就算点击了图标，竖直方向没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot holds clearIcon only while it is visible and null otherwise, so a touch
        // clears the text only when the icon is shown.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: in a 300 px wide field with a 40 px icon, any release past x = 220
                // counts as a tap on the icon; the event still goes on to super below.
                boolean touchable = event.getX() > (getMeasuredWidth()
                        - clearIcon.getIntrinsicWidth() * 2);
                if (touchable) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 动画触发
     * @param cycles 1动一下；2动两下；5动5下；依此
     */
    public void setShakeAnimation(float cycles) {
        // CycleInterpolator swings the 10 px horizontal offset back and forth as many times as
        // cycles within the 1000 ms.
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(cycles));
        animation.setDuration(1000);
        this.setAnimation(animation);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A disabled field never shows the icon, so it cannot be tapped to clear the text.
        if (!enabled) {
            setClearIconVisible(false);
        }
    }
}
