/*
 * Link span that keeps URLSpan's click handling but skips super's styling, so the text is drawn
 * with no underline or link colour.
 */
package cn.sellavia.app.android.widgets;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineSpan extends URLSpan {

    public NoUnderlineSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
