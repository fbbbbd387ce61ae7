/*
 * Keeps a stack of activity specs for each tab position and shows the top one. It starts that
 * activity through the host ActivityGroup's LocalActivityManager and places the activity window's
 * decor view in a content frame. The singleton needs setTabHost, setContent and initTabSpac before
 * specs are pushed with setTabSpac and shown with startTabActivity. finishActivity destroys the
 * current activity, pops the current position's stack and shows the new top.
 */
package norvilia.android.tsou.mainTabManage;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import norvilia.android.tsou.tuils.Constants;

public class TabManager {

	private FrameLayout mContent;
	private Context mTabHost;
	private LocalActivityManager mLocalActivityManager;
	/**
	 * Maps each tab position to its stack of specs; the last element is the one displayed.
	 */
	private HashMap<Integer, ArrayList<TabSpac>> mTabSpac = new HashMap<Integer, ArrayList<TabSpac>>();
	private int mCurPosition = Constants.INVAILD_INDEX;
	/**
	 * Counter shared by all specs and appended to each tag so tags stay distinct; initTabSpac
	 * resets it to zero.
	 */
	private static double mId = 0;
	private static TabManager mTabMgr = null;
	
	public static TabManager instance() {
		if(mTabMgr == null) {
			mTabMgr = new TabManager();
		}
		return mTabMgr;
	}
	public void setTabHost(Context host) {
		mTabHost = host;
		// The host must be an ActivityGroup, or the cast throws ClassCastException.
		mLocalActivityManager = ((ActivityGroup) mTabHost).getLocalActivityManager();
	}
	
	public void setContent(FrameLayout f) {
		mContent = f;
	}
	public TabSpac getTabSpac(String t , Class<?> c) {
		Intent in = new Intent(mTabHost, c);
		return new TabSpac(t, in);
	}
	/**
	 * Puts fresh empty stacks at positions 0 to n-1; setTabSpac and startTabActivity expect a
	 * position in that range.
	 */
	public void initTabSpac(int n) {
		mId = 0;
		 for(int i = 0; i < n; i++) {
			 mTabSpac.put(i, new ArrayList<TabSpac>());
		 }
	}
	public int getCurPosition() {
		return mCurPosition;
	}
	public void setTabSpac(int position, TabSpac spac) {
		mTabSpac.get(position).add(spac);
	}
	/**
	 * Relies on mCurPosition having been set by startTabActivity; after the pop, the previous spec
	 * of the same tab is started again, and if the pop empties the stack nothing new is shown.
	 */
	public void finishActivity() {
		
		Log.i("TabManager", "tag==" + mLocalActivityManager.getCurrentId());
		mLocalActivityManager.destroyActivity(mLocalActivityManager.getCurrentId(),true);
		 ArrayList<TabSpac> a_spac = mTabSpac.get(mCurPosition);
		 if(a_spac.size() != 0){
			 a_spac.remove(a_spac.size() - 1);
			 if(mContent != null)
		            mContent.removeAllViews();
			 startTabActivity(mCurPosition);
		 }	
	 }
	 public void startTabActivity(int position)
	 {
		 ArrayList<TabSpac> a_spac = mTabSpac.get(position);
		 // An empty stack leaves the current position and the frame's content unchanged.
		 if(a_spac.size() != 0){
			 TabSpac spac = a_spac.get(a_spac.size() - 1);
			 if(spac != null) {
				 mCurPosition = position;
				 startActivity(spac.mTag, spac.mIntent);
			 }
		 }
	 }
	 private void startActivity(String tag, Intent in)
	 {
        if(mContent != null)
            mContent.removeAllViews();
       if(mContent == null)
    	   Log.i("TabManager", "content is null");
       if(getContentView(tag, in) == null)
    	   Log.i("TabManager", "view is null");
       Log.i("TabManager", "tag ==" + tag);
       Log.i("TabManager", "in ==" + in.toString());
       mContent.addView(getContentView(tag, in));
       mContent.requestFocus();
	 }
	 private View getContentView(String tag, Intent in)
     {
         if(mLocalActivityManager == null)
         {
             throw new IllegalStateException("Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
         } else
         {
             Window w = mLocalActivityManager.startActivity(tag, in);
             View wd;
             if(w != null)
                 wd = w.getDecorView();
             else
                 wd = null;
             // The decor view is made visible and focusable so focus can reach the embedded
             // activity's views once the view is added to the frame.
             if(wd != null)
             {
                 wd.setVisibility(View.VISIBLE);
                 wd.setFocusableInTouchMode(true);
                 ((ViewGroup)wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
             }
             return wd;
         }
     }
	public class TabSpac
	{
		 public String mTag;
		 public Intent mIntent;
		 public TabSpac(String t, Intent i)
		 {
			 // Because the counter is a double, its text form has a decimal part; two specs made
			 // with tag "home" get "home0.0" and "home1.0".
			 mTag = t+mId;
			 mId++;
			 mIntent = i;
		 }
	}
}
