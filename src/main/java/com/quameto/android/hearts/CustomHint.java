package com.quameto.android.hearts;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igcmobile.android.hearts.R;

import java.lang.reflect.Field;

public class CustomHint {
	private Activity _activity = null;
	private Toast	_toast = null;
	private TextView _textView = null;
	private boolean _isHintShowed = false;
	
	CustomHint(Context context, Activity activity)
	{			
		_activity = activity;
	    LayoutInflater inflater = activity.getLayoutInflater();
	    View view = inflater.inflate(R.layout.hint,
	                               (ViewGroup) activity.findViewById(R.id.hint_layout_root));
	    ImageView image = (ImageView) view.findViewById(R.id.hint_image);
	    image.setImageResource(R.drawable.icon);
	    _textView = (TextView)view.findViewById(R.id.hint_text);
	    _textView.setText(context.getString(R.string.copyright));
	    
	    _toast = new Toast(context);
	    _toast.setView(view);
	    _toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
	    _toast.setDuration(Toast.LENGTH_LONG);
	    
	    // Only on Android 7.1 (API 25), the toast view's context is replaced with a MyToastContext
	    // wrapping the given one.
	    if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1)
    	{
    		MyToastContext myContext=new MyToastContext(context);
    		patchView(_toast.getView(),myContext);
    	}
	}
	private void patchView(View view, MyToastContext myContext) {        
        try {
            // Reflection on the platform View class: if the field is missing or cannot be set, the
            // exception is printed and ignored, and the view keeps its original context.
            Field f = View.class.getDeclaredField("mContext");
            f.setAccessible(true);
            f.set(view, myContext);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
	public boolean init(String strMsg, long millis)
	{
		boolean resValue = true;
		
		_textView.setText(strMsg);
	    		    
		return resValue;
	}
	
	public boolean show()
	{
	   boolean resValue = true;
	   try
	   {
		   _toast.show();
	   }
	   catch (Throwable e) 
	   {
		   // Any exception from Toast.show is absorbed; false is returned and recorded in
		   // _isHintShowed.
		   resValue = false;
	   }
	   _isHintShowed = resValue;
	   
	   return resValue;
	}
	
	public boolean show(String strMsg, long millis)
	{
	   boolean resValue = true;
	   View toastView = _toast.getView();
	   
	   // isShown is true only while the view is attached and visible, so a message arriving during
	   // a visible hint is dropped rather than replacing its text.
	   if (null != toastView && toastView.isShown())
	   {
		   resValue = false;
	   }	   
	   else
	   {
		   // The text is set first so the toast shows the new message.
		   init(strMsg, millis);
		   
		   resValue = show();
	   }
	   
	    return resValue;
	}
	
	public boolean cancel()
	{
		boolean resValue = true;
		
		_isHintShowed = false;
		
		return resValue;
	}
}
