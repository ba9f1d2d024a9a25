/*
 * Keeps a ring of toolbar panels with one shown at a time, a set of submenu panels, a list of
 * marker buttons that pairs with the submenus by position, and an optional black bar that dims the
 * view behind an open submenu. Switching toolbars first closes the open submenu, then animates the
 * old panel out and the new one in. Opening a submenu closes any other open submenu, highlights
 * the matching marker and starts a timer. The timer closes the submenu after about six seconds
 * with no iddle_register_action calls. toolbar_current and submenu_current carry this state from
 * one call to the next.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TPanelsManager {
	private final String TAG = "SAS-TPanelsManager";
	/**
	 * Index of the open submenu, or -1 when none is open; submenu_hide sets it back to -1.
	 */
	int submenu_current = -1;
	int toolbar_current = 0;
	
	//toolbar panels
	ArrayList<View> toolbars = new ArrayList<View>();
	/**
	 * A submenu at index i pairs with the marker at index i in submenu_markers.
	 */
	ArrayList<View> submenu = new ArrayList<View>();
	ArrayList<View> submenu_markers = new ArrayList<View>();
	/**
	 * May be null; every use checks for that.
	 */
	View black_bar = null;
	
	Animation toolbar_in;
	Animation toolbar_out;
	Animation submenu_in;
	Animation submenu_out;
	Animation fade_in;
	Animation fade_out;
	
	Activity _owner; 
	
	/**
	 * When addEmpty is true, a blank LinearLayout becomes toolbar 0, so cycling through the
	 * toolbars includes a state with no visible tools. The black bar starts hidden.
	 */
	public TPanelsManager(Activity owner, Boolean addEmpty, View blackBar){
		_owner = owner;
		toolbar_in = AnimationUtils.loadAnimation(_owner, R.anim.toolbar_in);		//animation
		toolbar_out = AnimationUtils.loadAnimation(_owner, R.anim.toolbar_out);	    //animation

		submenu_in = AnimationUtils.loadAnimation(_owner, R.anim.submenu_in);		//animation
		submenu_out = AnimationUtils.loadAnimation(_owner, R.anim.submenu_out);		//animation
		
		fade_in = AnimationUtils.loadAnimation(_owner, R.anim.blackbar_in);		
		fade_out = AnimationUtils.loadAnimation(_owner, R.anim.blackbar_out);		
		
		emptyExists = addEmpty;
		
		black_bar = blackBar;
		if (black_bar != null)
			black_bar.setVisibility(View.GONE);
		
		if (addEmpty){
			LinearLayout lp = new LinearLayout(_owner);
			add_toolbar(lp);
		}
	}

	/**
	 * Hides every toolbar and animates in the chosen one. An out-of-range index falls back to 0:
	 * with three toolbars, index 5 shows toolbar 0. At least one toolbar must be registered,
	 * because apply_animation_toolbar reads the list directly.
	 */
	public void init_default_toolbar(int vis_index){
		if (vis_index < 0) vis_index = 0;
		toolbar_current = (vis_index >= toolbars.size()) ? 0: vis_index;
		
		//hide all toolbars, entries can be null
		for (int i = 0; i < toolbars.size(); i ++)
			if (toolbars.get(i) != null)
				toolbars.get(i).setVisibility(View.GONE);
		
		if (Const.debug)
			Log.d(TAG, "init_default(): " + String.valueOf(toolbar_current) + " / total: " + String.valueOf(toolbars.size()));
		
		apply_animation_toolbar(toolbar_current, true);
	}
	
	/**
	 * Wraps to the first toolbar: with three toolbars and toolbar_current 2, ind_next becomes 0.
	 * The open submenu is closed first so it does not stay over the new toolbar.
	 */
	public void goto_next_toolbar(){
		int ind_next = toolbar_current + 1;
		if (ind_next >= toolbars.size()) ind_next = 0;
		submenu_hide(submenu_current, true);
		
		apply_animation_toolbar(toolbar_current, false);
		apply_animation_toolbar(ind_next, true);

		if (Const.debug)
			Log.d(TAG,"Goto Next: Old:" + String.valueOf(toolbar_current) + " New: " + String.valueOf(ind_next));

		// Updated only after both animations, because the out-animation needs the old index.
		toolbar_current = ind_next; 
	}
	
	/**
	 * Works like goto_next_toolbar but moves to a given index, and any out-of-range index is
	 * clamped to 0.
	 */
	public void set_active_toolbar(int index, boolean use_animation){
		if (index >= toolbars.size()) index = 0;
		if (index < 0) index = 0;
		submenu_hide(submenu_current, true);

		apply_animation_toolbar(toolbar_current, false);
		apply_animation_toolbar(index, true);

		if (Const.debug)
			Log.d(TAG,"set_active_toolbar: Old:" + String.valueOf(toolbar_current) + " New: " + String.valueOf(index));
		
		toolbar_current = index; 		
	}
	
	/**
	 * Visibility is set before the animation starts, so a panel going out is already GONE while
	 * toolbar_out runs on it. The index must be valid and the entry must not be null.
	 */
	private void apply_animation_toolbar(int index, Boolean is_in){
		View panel = toolbars.get(index);
		if (is_in){
			panel.setVisibility(View.VISIBLE);
			panel.startAnimation(toolbar_in);
			if (Const.debug)
				Log.d(TAG,"apply animation in: " + String.valueOf(index));
		}else{
			panel.setVisibility(View.GONE);
			panel.startAnimation(toolbar_out);
			if (Const.debug)
				Log.d(TAG,"apply animation out: " + String.valueOf(index));
		}
	}

	private void apply_animation_submenu(int index, Boolean is_in){
		View panel = submenu.get(index);
		if (is_in){
			panel.setVisibility(View.VISIBLE);
			panel.startAnimation(submenu_in);
			if (Const.debug)
				Log.d(TAG,"apply animation in: " + String.valueOf(index));
		}else{
			panel.setVisibility(View.GONE);
			panel.startAnimation(submenu_out);
			if (Const.debug)
				Log.d(TAG,"apply animation out: " + String.valueOf(index));
		}
	}
	
	/**
	 * Returns the new count, which is the added panel's index plus one.
	 */
	public int add_toolbar(View panel){
		if (Const.debug)
			Log.d(TAG,"add_toolbar(): " + String.valueOf(panel.getId()));

		toolbars.add(panel);
		return toolbars.size();
	}

	public int add_toolbar_id(int id){
		if (Const.debug)
			Log.d(TAG,"add_toolbar_id(): " + String.valueOf(id));

		toolbars.add(_owner.findViewById(id));
		return toolbars.size();
	}

	
	/**
	 * The panel is hidden at once, so every submenu starts closed.
	 */
	public int add_submenu(View panel){
		if (Const.debug)
			Log.d(TAG,"add_submenu(): " + String.valueOf(panel.getId()));
		
		submenu.add(panel);
		panel.setVisibility(View.GONE);
		return submenu.size();
	}	
	
	/**
	 * The looked-up view is used right away, so the id must exist in the owner's layout.
	 */
	public int add_submenu_id(int id){
		if (Const.debug)
			Log.d(TAG,"add_submenu_id(): " + String.valueOf(id));
		
		submenu.add(_owner.findViewById(id));
		submenu.get(submenu.size() - 1).setVisibility(View.GONE);
		return submenu.size();
	}	
	
	Boolean emptyExists = false;
	/**
	 * Milliseconds from System.currentTimeMillis; stays 0 until the first iddle_register_action
	 * call.
	 */
	long _last_action_time = 0;
	int _repeat_iddle = 0;
	
	/**
	 * Invalid indexes are ignored.
	 */
	public void submenu_show(int index, Boolean use_anim){
		if (Const.debug)
			Log.d(TAG,"Show submenu: " + String.valueOf(index) + " Total: " + String.valueOf(submenu.size()));
		
		if (valid_index_submenu(index)){
			blackbar_visible(true);

			// When a different submenu is open, it is closed first with _skip_hide_blackbar set.
			// That hide then leaves the black bar, which was just shown, in place, and
			// submenu_hide clears the flag again.
			if (submenu_current != index && submenu_current != -1){
				_skip_hide_blackbar = true;
				submenu_hide(submenu_current, true);
			}
			else
				_skip_hide_blackbar = false;
			
			View panel = submenu.get(index);
			//show animation
			if (panel.getVisibility() != View.VISIBLE)
				apply_animation_submenu(index, true);				

			submenu_current = index;
			set_marker_active(index, true);
			
			// Each show resets the retry count and starts its own auto-close timer.
			_repeat_iddle = 0;
			iddle_run_autoclose();			
		}
	}

	Boolean _skip_hide_blackbar = false;
	/**
	 * Passing -1 does nothing, which is why toolbar switching can pass submenu_current without
	 * checking it first.
	 */
	public void submenu_hide(int index, Boolean use_anim){
		if (Const.debug)
			Log.d(TAG,"Hide submenu: " + String.valueOf(index) + " Total: " + String.valueOf(submenu.size()));
		
		if (valid_index_submenu(index)){
			if (!_skip_hide_blackbar)
				blackbar_visible(false);
			
			View panel = submenu.get(index);
			//hide animation
			if (panel.getVisibility() == View.VISIBLE)
				apply_animation_submenu(index, false);				

			set_marker_active(index, false);
			submenu_current = -1;
			_skip_hide_blackbar = false;
		}
	}

	/**
	 * Chooses by the panel's actual visibility, not by submenu_current.
	 */
	public void submenu_toogle(int index){
		if (valid_index_submenu(index)){
			View panel = submenu.get(index);
			if (panel.getVisibility() == View.VISIBLE)
				submenu_hide(index, true);
			else
				submenu_show(index, true);
		}
	}
	
	/**
	 * Checks the current visibility first, so the fade animation runs only when the visibility
	 * really changes.
	 */
	public void blackbar_visible(Boolean visible){
		if (Const.debug)
			Log.d(TAG,"Show/Hide blackbar: " + String.valueOf(visible) + " Exists: " + String.valueOf(black_bar == null));
		
		if (black_bar != null){
			if (visible){
				if (black_bar.getVisibility() != View.VISIBLE){
					black_bar.setVisibility(View.VISIBLE);
					black_bar.startAnimation(fade_in);					
				}
			}else{
				if (black_bar.getVisibility() != View.GONE){
					black_bar.setVisibility(View.GONE);
					black_bar.startAnimation(fade_out);					
				}
			}
		}
	}

	/**
	 * Is active submenu panel visible ?
	 * @return true if visible
	 */
	public Boolean is_submenu_visible(){
		Boolean res = false;
		
		if (valid_index_submenu(submenu_current)){
			View panel = submenu.get(submenu_current);
			if (panel.getVisibility() == View.VISIBLE)
				res = true;
		}
		return res;
	}
	
	public int add_submenu_marker(View button_marker){	
		if (Const.debug)
			Log.d(TAG,"add_submenu_marker(): " + String.valueOf(button_marker.getId()));

		submenu_markers.add(button_marker);
		return submenu_markers.size();
	}
	
	/**
	 * Highlights only the marker at index when is_active is true and resets every other non-null
	 * marker; an index of -1 or a false is_active resets them all. A failure is logged instead of
	 * thrown.
	 */
	public void set_marker_active(int index, Boolean is_active){
		try{
			View btn;
			for (int i = 0; i < submenu_markers.size(); i++){
				btn = submenu_markers.get(i);
				if (btn != null){
					if (i == index && is_active)
						btn.setBackgroundResource(R.drawable.button_background_active);
					else
						btn.setBackgroundResource(R.drawable.button_background_main);
				}
			}	
			
		}catch (Exception e){
			Log.e(TAG,"Can not setBackgroundResource()");
		}
	}

	public void iddle_register_action(){
		_last_action_time = System.currentTimeMillis();
	}
	
	/**
	 * Runs a 6000 ms timer whose onFinish closes the open submenu once more than 5 whole seconds
	 * have passed since the last action. The millisecond gap is divided by 1000 first, so 5999 ms
	 * gives 5 and the submenu stays open. Otherwise the timer restarts; _repeat_iddle stops it
	 * after ten runs, about a minute.
	 */
	private void iddle_run_autoclose(){
		new CountDownTimer(6000,1000){
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if (is_submenu_visible()){
					// If no action was ever registered, _last_action_time is 0, the gap is huge,
					// and the first timer closes the submenu.
					Boolean need_close = ((System.currentTimeMillis() - _last_action_time)/1000) > 5; 
					if (need_close)
						submenu_hide(submenu_current, true);
					else{
						_repeat_iddle ++;
						if (Const.debug) Log.d(TAG, "Run Again: iddle_run_autoclose(), Counter: " + _repeat_iddle);
						if (_repeat_iddle < 10)
							iddle_run_autoclose();
					}
				}
			}}.start();		
	}
	public Boolean valid_index_toolbar(int index){
		return index >= 0 && index < toolbars.size();
	}
	public Boolean valid_index_submenu(int index){
		return index >= 0 && index < submenu.size();
	}
	public Boolean valid_index_submenu_marker(int index){
		return index >= 0 && index < submenu_markers.size();
	}	
}
