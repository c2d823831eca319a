/*
 * Full-screen activity that shows the imagebrowser layout and closes when its image is tapped.
 */
package com.dravonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

public class HelpScreen extends Activity{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is added before setContentView, so the layout never shows under a
        // status bar.
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imagebrowser);
        
        ImageView iv = (ImageView)findViewById(R.id.image);
        // A tap on the image is the only way this screen ends itself.
        iv.setOnClickListener(new OnClickListener(){
       
        	@Override
    		public void onClick(View v){
    			finish();
    		}
    	});
      
    }
	

}
