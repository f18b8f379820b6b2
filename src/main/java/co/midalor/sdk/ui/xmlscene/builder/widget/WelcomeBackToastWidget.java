/*
 * Shows a message as a floating toast window that slides up from below, holds, then slides back
 * down and is removed. showWidget builds a fresh view through the inherited builder and styles it
 * with the optional CSS engine. It then writes the message into the view's "toast-label" text
 * view, wraps the view in a FrameLayout and adds that wrapper to the WindowManager. A single
 * TranslateAnimation covers the whole cycle, and its listener toggles isAnimating and removes the
 * wrapper at the end. The message, the durations and the CSS engine are read by showWidget, so set
 * them before calling it.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.CSSEngine;

/**
 * <p>
 * Widget for displaying message after welcoming, or registering a user, 
 * It shows up, on top of all views and flies down after a certain interval.
 * </p>
 */
public class WelcomeBackToastWidget extends AbsPWidgetBuilder{
    private View currentToastView;
    /**
     * Set when the animation starts and cleared when it ends; while it is true, showWidget does
     * nothing.
     */
    private boolean isAnimating;
    private long mPresentationDuration;
    private long mAnimationDuration;
    private String message;
    private boolean isUserName;
    private CSSEngine mCssEngine;
    
    /**
     * Set the time between animation ins and out.
     * 
     * @param presentationDuration time between animation ins and outs.
     */
    public void setPresentationDuration(long presentationDuration){
        // Negative values clamp to zero, so at worst the toast has no hold phase.
        if(presentationDuration<0){
            mPresentationDuration=0L;
        }else{
            mPresentationDuration=presentationDuration;
        }
    }
    
    /**
     * Set the time the animation take.
     * 
     * @param animationDuration time the animation takes to complete.
     */
    public void setAnimationDuration(long animationDuration){
        mAnimationDuration=animationDuration;
    }
    
    private Animation getViewAnimation() {
        TranslateAnimation translateIn = getViewTranslateInAnimation();
        // Slide in, hold and slide out form one animation. For example, 500 ms slides and a 2000
        // ms hold give 3000 ms in total and a slide fraction of 500/3000 ≈ 0.167.
        long _totalDuration = mAnimationDuration * 2 + mPresentationDuration;
        final float _animationPercentage = Long.valueOf(mAnimationDuration).floatValue()/ Long.valueOf(_totalDuration).floatValue();
        translateIn.setDuration(_totalDuration);
        translateIn.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // With a fraction of 0.167, x from 0 to 0.167 rises from 0 to 1, moving the view
                // up from one parent height below to its resting spot. The value holds at 1 until
                // x = 0.833, then (1−x)/0.167 falls back to 0, sliding the view out of sight.
                return (x <= _animationPercentage) ? x / _animationPercentage : (x <= 1.0f - _animationPercentage) ? 1.0f : (1.0f - x) / _animationPercentage ;
            }
        });
        return translateIn;
    }
    
    private TranslateAnimation getViewTranslateInAnimation(){
        // The view starts one parent height below its resting position and ends at it.
        // getViewAnimation replaces the duration set here with the full cycle length.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(mAnimationDuration);
        return animation;
    }
    
    /**
     * Show the toast.
     * 
     * @param context a context used to get the application context.
     */
    public void showWidget(final Context context) {
        if(!isAnimating) {
            // The application context supplies the window service, the window's package name and
            // the new views.
            Context _welcomeBackContext = context.getApplicationContext();
            Object _object=_welcomeBackContext.getSystemService(Context.WINDOW_SERVICE);
            if(_object instanceof WindowManager){
                final WindowManager windowManager=(WindowManager)_object;
                WindowManager.LayoutParams _windowManagerParams = createWindowManagerLayoutParams(_welcomeBackContext);
                currentToastView = createNewView(_welcomeBackContext);
                // If the builder yields no view, nothing is shown, but the builder state is still
                // reset below.
                if(currentToastView!=null){
                    if(mCssEngine!=null){
                        mCssEngine.applyToHierarchy(currentToastView);
                    }
                    setupTextViewInsideWidget(currentToastView);
                    // The window holds the wrapper, and the end listener removes it; the inner
                    // view is the one that moves.
                    FrameLayout wrapView=new FrameLayout(_welcomeBackContext);
                    wrapView.addView(currentToastView);
                    windowManager.addView(wrapView, _windowManagerParams);
                    Animation animation = getViewAnimation();
                    animation.setAnimationListener(createNewAnimationListener(windowManager, wrapView));
                    currentToastView.startAnimation(animation);
                }
                // RESET everything going to rebuild
                resetPreviousBuildingResult();
            }
        }
    }
    
    private WindowManager.LayoutParams createWindowManagerLayoutParams(Context context){
        // Creates a wrap-content toast window at bottom center that takes neither focus nor
        // touches, so the app underneath keeps its input; it also keeps the screen on while shown.
        WindowManager.LayoutParams _wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        _wmParams.gravity = Gravity.CENTER|Gravity.BOTTOM;
        _wmParams.packageName = context.getPackageName();
            _wmParams.verticalMargin = 0;

        _wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return _wmParams;
    }
    
    private void setupTextViewInsideWidget(View resultView){
        // The label is found by its XML id. If it is missing or is not a TextView, the built text
        // stays as is.
        View check = XMLSceneUtils.findXMLViewById(resultView, "toast-label");
        if(check instanceof TextView){
            TextView updateTextView = (TextView)check;
            updateTextView.setInputType(updateTextView.getInputType()| InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            updateTextView.setEllipsize(TextUtils.TruncateAt.END);
            if (isUserName) {
                // The label's built text is a template with "%@" as its placeholder, converted to
                // Java's "%s". For example, "Welcome back, %@!" with the message "Sam" becomes
                // "Welcome back, Sam!".
                updateTextView.setText(String.format(updateTextView.getText().toString().replace("%@", "%s"), message));
            } else {
                updateTextView.setText(message);
            }
        }
    }
    
    private Animation.AnimationListener createNewAnimationListener(final WindowManager windowManager,final View view){
        return new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    isAnimating=false;
                    // Each listener removes only the wrapper it was created for.
                    windowManager.removeView(view);
                }
            };
    }
    
    /**
     * Set the toast message which will be displayed.
     * @param message
     */
    public void setMessage(String message, boolean isUserName) {
        // A different message while a toast is animating clears the flag, so the next showWidget
        // can add another toast before the first one ends.
        if (isAnimating && !message.equals(this.message)) {
            isAnimating = false;
        }
        this.message = message;
        this.isUserName = isUserName;
    }
    
    /**
     * Set the css engine.
     * @param cssEngine
     */
    public void setCssEngine(CSSEngine cssEngine){
        mCssEngine=cssEngine;
    }
}
