/*
 * Builds an on-screen text sticker: a RelativeLayout stacking a background image, a border image,
 * an auto-resizing text view and four corner handles. The delete handle plays a zoom-in animation
 * on the text and background, then removes the sticker from its parent. The edit handle hands the
 * click to a TouchEventListener, and the rotate and scale handles turn or resize the whole sticker
 * from raw screen touches. Each text and background setter updates a child view and also records
 * the value in a field. getTextInfo packs those fields into a TextInfo, and setTextInfo replays
 * one through the same setters; init, run by every constructor, must finish first because it
 * creates the children and the animations.
 */
package com.ixlarel.backgroundchanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AutofitTextRel extends RelativeLayout{

    /**
     * Angle restored by setTextInfo and applied with setRotation; getTextInfo reads getRotation()
     * from the view rather than this field.
     */
    private float rotation;
    /**
     * Side of each corner handle in pixels (25dp); the scale gesture also refuses to shrink either
     * side to this size or below.
     */
    private int handleSize;

    private ImageView scale_iv, border_iv, background_iv, rotate_iv, delete_iv,edit_iv;
    private AutoResizeTextView text_iv;

    /**
     * Committed box size in pixels, starting at 200dp. It is updated when a scale drag ends or
     * while a drawable is re-tiled, and it is what getTextInfo reports.
     */
    private int width, height;

    private Context context;

    private String fontName = "";
    private String text = "";
    private int tColor = Color.BLACK;
    /**
     * Text alpha is kept on a 0–100 scale and divided by 100 when applied; bgAlpha below uses
     * 0–255 and is divided by 255.
     */
    private int tAlpha = 100;
    private int shadowProg = 0;
    private int shadowColor = 0;
    private int bgColor = 0;
    private int bgAlpha = 255;
    /**
     * The string "0" means no background drawable; the scale gesture and setTextInfo test for it.
     */
    private String bgDrawable = "0";
    private TouchEventListener listener=null;

    /**
     * scale plays when the border is shown again, zoomOutScale on every setText, and zoomInScale
     * before deletion.
     */
    Animation scale, zoomOutScale, zoomInScale;

    /**
     * Snapshot taken at ACTION_DOWN on the scale handle: the raw touch point, the sticker size and
     * its margins, which every move is measured against.
     */
    int basex;
    int basey;
    int basew, baseh;
    int margl, margt;

    public AutofitTextRel(Context context) {
        super(context);
        init(context);
    }

    public AutofitTextRel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutofitTextRel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AutofitTextRel setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    public interface TouchEventListener {
        void onEditText(View view);
    }

    public void init(Context c_) {
        context = c_;
        text_iv = new AutoResizeTextView(context);
        scale_iv = new ImageView(context);
        border_iv = new ImageView(context);
        background_iv = new ImageView(context);
        rotate_iv = new ImageView(context);
        delete_iv = new ImageView(context);
        edit_iv = new ImageView(context);

        // Converts to pixels by display density; at density 2 the handles are 50px and the box
        // 400×400px.
        handleSize = dpToPx(context, 25);
        width = dpToPx(context, 200);
        height = dpToPx(context, 200);


        scale_iv.setImageResource(R.drawable.sticker_resize);
        background_iv.setImageResource(0);
        edit_iv.setImageResource(R.drawable.text_edit);
        rotate_iv.setImageResource(R.drawable.sticker_rotation);
        delete_iv.setImageResource(R.drawable.sticker_delete);

        LayoutParams parms = new LayoutParams(width, height);
        LayoutParams scaleParms = new LayoutParams(handleSize, handleSize);
        LayoutParams deleteParms = new LayoutParams(handleSize, handleSize);
        LayoutParams textParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams rotateParms = new LayoutParams(handleSize, handleSize);
        LayoutParams editParms = new LayoutParams(handleSize, handleSize);
        LayoutParams backgroundParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams borderParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Handle placement: scale at bottom-right, delete at top-left, rotate at bottom-left and
        // edit at top-right, each inset by 5px.
        scaleParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleParms.setMargins(5, 5, 5, 5);


        textParms.setMargins(5, 5, 5, 5);
        textParms.addRule(RelativeLayout.END_OF);

        deleteParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deleteParms.setMargins(5, 5, 5, 5);

        rotateParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rotateParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rotateParms.setMargins(5, 5, 5, 5);

        editParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        editParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editParms.setMargins(5, 5, 5, 5);


        // The order of addView sets drawing order: background, border, text, then the handles on
        // top.
        setLayoutParams(parms);
        setBackgroundResource(R.drawable.border_gray);
        addView(background_iv);
        background_iv.setLayoutParams(backgroundParms);
        background_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(border_iv);
        border_iv.setLayoutParams(borderParms);
        border_iv.setTag("border_iv");
        addView(text_iv);
        text_iv.setText(text);
        text_iv.setTextColor(tColor);

        text_iv.setTextSize(1000);
        text_iv.setLayoutParams(textParms);
        text_iv.setGravity(Gravity.CENTER);
        text_iv.setMinTextSize(10);

        addView(delete_iv);
        delete_iv.setLayoutParams(deleteParms);
        delete_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The parent is captured now because the removal runs later, in the animation's
                // end callback.
                final ViewGroup vg=(ViewGroup) getParent();


                // A fresh listener is attached on each click, replacing any earlier one on the
                // shared animation.
                zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vg.removeView(AutofitTextRel.this);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                text_iv.startAnimation(zoomInScale);
                background_iv.startAnimation(zoomInScale);
                // Hides the border and handles at once, so only the text and background are seen
                // animating out.
                setBorderVisibility(false);
            }
        });

        addView(edit_iv);
        edit_iv.setLayoutParams(editParms);
        edit_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                {

                    listener.onEditText(view);
                }
            }
        });

        addView(rotate_iv);
        rotate_iv.setLayoutParams(rotateParms);
        rotate_iv.setOnTouchListener(rTouchListener);

        addView(scale_iv);
        scale_iv.setLayoutParams(scaleParms);
        scale_iv.setTag("scale_iv");
        scale_iv.setOnTouchListener(scaleTouchListener);
        rotation=getRotation();

        scale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim1);
        zoomOutScale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_out);
        zoomInScale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_in);


    }

    /**
     * Showing acts only when the border is currently hidden, so repeated true calls don't restart
     * the scale animation. Hiding always hides the border and handles and clears the gray frame.
     */
    public void setBorderVisibility(boolean visibility) {
        if (visibility) {
            if (border_iv.getVisibility() != View.VISIBLE) {
                border_iv.setVisibility(VISIBLE);
                scale_iv.setVisibility(VISIBLE);
                delete_iv.setVisibility(VISIBLE);
                rotate_iv.setVisibility(VISIBLE);
                edit_iv.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.border_gray);

                text_iv.startAnimation(scale);

            }
        } else {
            border_iv.setVisibility(GONE);
            scale_iv.setVisibility(GONE);
            delete_iv.setVisibility(GONE);
            rotate_iv.setVisibility(GONE);
            edit_iv.setVisibility(GONE);
            setBackgroundResource(0);

        }
    }

    /**
     * Stores the string and plays zoomOutScale on every call, including when setTextInfo restores
     * a sticker.
     */
    public void setText(String txt) {

        text_iv.setText(txt);
        text = txt;
        text_iv.startAnimation(zoomOutScale);



    }

    /**
     * Reads back from the view, not from the text field.
     */
    public String getText() {
        return text_iv.getText().toString();
    }

    /**
     * Loads the font from app assets; if anything throws, both the typeface and fontName stay
     * unchanged.
     */
    public void setTextFont(String fontName) {
        try {
            Typeface myFont = Typeface.createFromAsset(context.getAssets(), fontName);
            text_iv.setTypeface(myFont);
            this.fontName = fontName;
        } catch (Exception e) {

        }
    }

    public void setTextColor(int color) {
        text_iv.setTextColor(color);
        this.tColor = color;
    }

    public void setTextAlpha(int alpha) {
        text_iv.setAlpha(alpha / 100f);
        this.tAlpha = alpha;
    }

    /**
     * The shadow radius is shadowProg with a zero offset; both shadow setters reapply the pair, so
     * the order of calls doesn't matter, and a prog of 0 gives radius 0.
     */
    public void setTextShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        text_iv.setShadowLayer(shadowProg, 0, 0, this.shadowColor);
    }

    public void setTextShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
        text_iv.setShadowLayer(this.shadowProg, 0, 0, shadowColor);
    }

    /**
     * Choosing a drawable clears the background color; the tile area is the box's width and height
     * in pixels.
     */
    public void setBgDrawable(String name) {
        // Tiling uses the width and height fields, so callers must update those first to fill a
        // new size.
        this.bgDrawable = name;
        this.bgColor = 0;
        background_iv.setImageBitmap(
                ImageUtils.getTiledBitmap(
                        context,
                        getResources().getIdentifier(name, "drawable", context.getPackageName()),
                        width,
                        height));
        background_iv.setBackgroundColor(bgColor);
    }

    /**
     * A color and a drawable exclude each other: this resets bgDrawable to "0" and clears the
     * image, just as setBgDrawable zeroes bgColor.
     */
    public void setBgColor(int color) {
        this.bgDrawable = "0";
        this.bgColor = color;
        background_iv.setImageResource(0);
        background_iv.setBackgroundColor(bgColor);
    }

    public void setBgAlpha(int alpha) {
        background_iv.setAlpha(alpha / 255f);
        this.bgAlpha = alpha;
    }

    private View.OnTouchListener scaleTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates keep the reference frame fixed while the sticker itself moves
            // under the finger.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    basex = X;
                    basey = Y;
                    basew = getWidth();
                    baseh = getHeight();
                    margl = params.leftMargin;
                    margt = params.topMargin;

                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the final size to the fields only when the finger lifts.
                    width = getLayoutParams().width;
                    height = getLayoutParams().height;




                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drag direction in the screen frame, normalized to 0–360 degrees.
                    float angle = (float) Math.toDegrees(Math.atan2(Y - basey, X - basex));

                    if (angle < 0)
                        angle = angle + 360f;

                    int dx = X - basex;
                    int dy = Y - basey;
                    double length = Math.sqrt(dx * dx + dy * dy);

                    // Projects the drag onto the sticker's rotated x-axis; at rotation 0 a drag of
                    // (30, 40) has length 50 and angle 53.13, giving deltaX 30.
                    int deltaX = (int) (length * Math.cos(Math.toRadians(angle - getRotation())));

                    // and onto its rotated y-axis; e.g. at rotation 90, a drag of (50, 0) gives
                    // deltaY -50.
                    int deltaY = (int) (length * Math.sin(Math.toRadians(angle - getRotation())));

                    // Doubled because each margin shifts by the same delta, so the box grows
                    // evenly about its center; e.g. basew 400 and deltaX 30 give width 460 and a
                    // left margin of margl − 30.
                    int nw = basew + deltaX * 2;
                    int nh = baseh + deltaY * 2;

                    // Each axis is applied only if it stays above handleSize; otherwise that axis
                    // keeps its current params.
                    if (nw > handleSize) {
                        params.width = nw;
                        params.leftMargin = margl - deltaX;
                    }
                    if (nh > handleSize) {
                        params.height = nh;
                        params.topMargin = margt - deltaY;
                    }

                    setLayoutParams(params);
                    // Re-tiles the drawable during the drag; width and height are copied first
                    // because setBgDrawable tiles to those fields.
                    if (!bgDrawable.equals("0")) {
                        width = getLayoutParams().width;
                        height = getLayoutParams().height;

                        setBgDrawable(bgDrawable);
                    }


                    break;
            }
            // Consumes every event so the handle keeps receiving MOVE and UP.
            return true;
        }
    };


    /**
     * Rotation gesture state: view angle at touch-down, pointer angle at touch-down, their offset,
     * the sticker's on-screen center and the latest pointer angle.
     */
    double vAngle=0;
    double tAngle=0;
    double dAngle=0;
    float cX=0;
    float cY=0;
    double angle=0;

    private OnTouchListener rTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch(event.getAction())
            {



                case MotionEvent.ACTION_DOWN:

                    // v is the rotate handle, and its parent is this sticker; the center of the
                    // sticker's visible screen rectangle is the pivot.
                    Rect coordinates = new Rect();

                    ((View) v.getParent()).getGlobalVisibleRect(coordinates);

                    cX=coordinates.exactCenterX();
                    cY=coordinates.exactCenterY();

                    vAngle= ((View) v.getParent()).getRotation();
                    // Pointer angle around the center in degrees, from atan2 of center minus
                    // pointer.
                    tAngle=Math.atan2(cY-(event.getRawY()),cX-(event.getRawX()))*180/Math.PI;
                    // The offset stops a jump on the first move. With vAngle 30 and tAngle 45,
                    // dAngle is −15, so a pointer at 60 degrees gives rotation 45.
                    dAngle=vAngle-tAngle;

                    break;

                case MotionEvent.ACTION_MOVE:

                    angle = Math.atan2(cY-(event.getRawY()),cX-(event.getRawX()))*180/Math.PI;
                    float rotation =(float)(angle+dAngle);
                    // snap to 0 within 5 degrees
                    rotation= (rotation >-5 && rotation < 5) ? 0 : rotation;

                    Log.i("rotation",""+(angle+dAngle));
                    ((View) v.getParent()).setRotation(rotation);


                    break;
            }
            return true;
        }
    };


    /**
     * Position and rotation are read live from the view, but the size is the committed width and
     * height fields.
     */
    public TextInfo getTextInfo() {
        TextInfo info = new TextInfo();
        info.setPOS_X(getX());
        info.setPOS_Y(getY());
        info.setWIDTH(width);
        info.setHEIGHT(height);
        info.setTEXT(text);
        info.setFONT_NAME(fontName);
        info.setTEXT_COLOR(tColor);
        info.setTEXT_ALPHA(tAlpha);
        info.setSHADOW_COLOR(shadowColor);
        info.setSHADOW_PROG(shadowProg);
        info.setBG_COLOR(bgColor);
        info.setBG_DRAWABLE(bgDrawable);
        info.setBG_ALPHA(bgAlpha);
        info.setROTATION(getRotation());

        return info;
    }

    /**
     * All fields are assigned first because the setters below read them back.
     */
    public void setTextInfo(TextInfo info) {
        this.width = info.getWIDTH();
        this.height = info.getHEIGHT();
        this.text = info.getTEXT();
        this.fontName = info.getFONT_NAME();
        this.tColor = info.getTEXT_COLOR();
        this.tAlpha = info.getTEXT_ALPHA();
        this.shadowColor = info.getSHADOW_COLOR();
        this.shadowProg = info.getSHADOW_PROG();
        this.bgColor = info.getBG_COLOR();
        this.bgDrawable = info.getBG_DRAWABLE();
        this.bgAlpha = info.getBG_ALPHA();
        this.rotation=info.getROTATION();

        this.setX(info.getPOS_X());
        this.setY(info.getPOS_Y());
        this.setText(text);
        this.setTextFont(fontName);
        this.setTextColor(tColor);
        this.setTextAlpha(tAlpha);
        this.setTextShadowColor(shadowColor);
        this.setTextShadowProg(shadowProg);
        // A color of 0 counts as none and is cleared on the background view directly.
        if (bgColor != 0)
            this.setBgColor(bgColor);
        else
            background_iv.setBackgroundColor(0);
        // Applied after the color, and setBgDrawable zeroes bgColor, so a saved drawable wins over
        // a saved color.
        if (!bgDrawable.equals("0"))
            this.setBgDrawable(bgDrawable);
        else
            background_iv.setImageBitmap(null);
        this.setBgAlpha(bgAlpha);
        this.setRotation(rotation);

        // The saved size is written into the existing layout params after the background has been
        // tiled at that size.
        getLayoutParams().width = width;
        getLayoutParams().height = height;

    }

    /**
     * Scales position and size by per-axis ratios; width 400 with ratioX 0.5 gives 200. The width
     * and height fields are left unchanged.
     */
    public void optimize(float ratioX, float ratioY) {
        this.setX(getX() * ratioX);
        this.setY(getY() * ratioY);
        getLayoutParams().width = (int) (width * ratioX);
        getLayoutParams().height = (int) (height * ratioY);
    }

    /**
     * The cast truncates: 25dp at density 2.625 is 65.625, giving 65px.
     */
    public int dpToPx(Context context, int dp) {
        // Uses the system display density; the given context is not used.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
