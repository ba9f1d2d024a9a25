/*
 * Turns raw key down and up events for one key into a press pattern and reports it once the key
 * goes quiet. addEvent follows a single key code at a time and stamps press and release times on a
 * per-key item. parseClick classifies each release as short, long or double into actions, and
 * beginClicks arms a delayed check. When the last pending check fires with the key not held,
 * notifyResults spells the actions as letters such as "SL", maps them to a clickType, calls
 * onClicksResult and resets all gesture state.
 */
package com.norlerix.art.camera;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

public class TClicksEngine {

	public onClickCallback onClicksResult;

	// ---------------------------------------------------------------
	public enum clickType {
		ctNone,
		ctSingle, ctDouble, ctLong,
		ctShortLong, ctLongShort, ctDoubleLong, ctLongDouble,
		ctLongLong, ctLongLongLong,
		ctShortLongShort, ctShortLongDouble,
		ctDoubleLongShort, ctDoubleLongDouble
	}

	// ---------------------------------------------------------------
	public interface onClickCallback {
		void onComplete(int idKeyCode, clickType idClickType);
	}

	// ---------------------------------------------------------------
	public boolean debug = false;
	/**
	 * A press held longer than this many ms, from its first ACTION_DOWN to release, is recorded as
	 * long.
	 */
	public int TIME_LONG_CLICK = 900;
	/**
	 * Max ms between two releases for the second to merge with a preceding short press into a
	 * double; the quiet-time check waits this plus 30 ms.
	 */
	public int TIME_DOUBLE_CLICK = 300;
	/**
	 * Non-empty means a gesture is in progress, which locks addEvent to currentKeyCode.
	 */
	public ArrayList<TClickItem> items = new ArrayList<>();
	/**
	 * Presses in order: 0 short, 1 long, 2 double.
	 */
	public ArrayList<Integer> actions = new ArrayList<>();
	public boolean ignoreSysBackKey = true;
	private int currentKeyCode = 0;
	/**
	 * Checks still pending; only the last one to fire may report.
	 */
	private int countUp = 0;
	/**
	 * True between a down and its up, so a check firing while the key is held does not end the
	 * gesture.
	 */
	private boolean hookDown = false;
	/**
	 * Whether the last recorded action is a short press that a quick next release may turn into a
	 * double.
	 */
	private boolean _isLastShortClick = false;
	private long _prevUp = 0;

	// ---------------------------------------------------------------
	public boolean addEvent(int idCode, KeyEvent event) {
		// Always returns false, so the event is never marked as consumed; the back key (when
		// ignored) and any other key during a gesture change no state.
		boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

		if (ignoreSysBackKey) {
			if (idCode == KeyEvent.KEYCODE_BACK) {
				return false;
			}
		}

		// With no gesture running this key starts one; while one runs, other keys are refused
		// until notifyResults clears items.
		if (items.size() <= 0) {
			currentKeyCode = idCode;
		} else if (idCode != currentKeyCode) {
			return false;
		}

		// Key repeat sends more downs while held; incDown keeps the first time, so a long press is
		// timed from the initial press.
		int currIndex = _findOrInsert(idCode);
		if (isValidIndex(currIndex)) {
			TClickItem item = items.get(currIndex);

			hookDown = isDown;
			if (isDown) {
				item.incDown();
			} else {
				item.incUp();

				parseClick();
				beginClicks();
			}
		}

		return false;
	}

	// ---------------------------------------------------------------
	private void beginClicks() {
		// Each release arms its own check, and the counter makes earlier checks stand down, so the
		// gesture ends TIME_DOUBLE_CLICK + 30 ms after the final release.
		countUp++;
		if (debug) toLog("beginClicks: countUp=" + countUp);

		// new Handler() binds to the calling thread's Looper, so addEvent must run on a thread
		// that has one; the check runs on that same thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				countUp--;
				if (debug) toLog(" > postDelayed: countUp=" + countUp + ", hookDown: " + hookDown);

				// If the key is pressed again and still held, nothing is reported; its release
				// arms a new check.
				if (countUp <= 0 && !hookDown) {
					notifyResults();
				}
			}
		}, TIME_DOUBLE_CLICK + 30);
	}

	// ---------------------------------------------------------------
	private void parseClick() {
		// The last item is the one for currentKeyCode, since addEvent passes only that code.
		int index = items.size() - 1;
		TClickItem item = items.get(index);

		// Example: down at t=0 and up at t=1000 gives downTime 1000 > 900, so long; up at t=200 is
		// not long.
		long downTime = item.currUp - item.firstDown;
		long clickTime = item.currUp - _prevUp;

		if (item.firstDown > 0 && downTime > TIME_LONG_CLICK) {
			addAction(1);
			_isLastShortClick = false;
			// Clearing firstDown lets the next down start fresh timing.
			item.reset();
		} else {
			boolean isDoubleClick = false;

			// check double click
			if (clickTime > 0 && clickTime < TIME_DOUBLE_CLICK) {
				if (_isLastShortClick) {
					isDoubleClick = true;
				}
			}

			if (isDoubleClick) {
				addAction(2);
				_isLastShortClick = false;
				_prevUp = 0;
				item.reset();
			} else {
				addAction(0);

				if (_isLastShortClick) {
					_prevUp = 0;
				}
				_isLastShortClick = true;
				item.reset();
			}

		}
		// Every release becomes the reference for the next double gap.
		_prevUp = System.currentTimeMillis();
	}

	// ---------------------------------------------------------------
	private void addAction(int idAction) {
		// A double overwrites the short press it merges with, so a quick second press reads "D",
		// not "SD".
		if (idAction == 2) {
			int lastIndex = actions.size() - 1;
			if (lastIndex >= 0) {
				actions.set(lastIndex, 2);
			}
		} else {
			actions.add(idAction);
		}
	}

	// ---------------------------------------------------------------
	private void notifyResults() {
		String txtRes = "";

		if (debug) toLog("notifyResults[" + actions.size() + "] for code " + currentKeyCode);

		for (int i = 0; i < actions.size(); i++) {
			int currAct = actions.get(i);

			if (currAct == 0) {
				txtRes += "S";
			} else if (currAct == 1) {
				txtRes += "L";
			} else if (currAct == 2) {
				txtRes += "D";
			}

			if (debug) toLog(" > res[" + i +"] "  +currAct);
		}

		if (debug) toLog("Clicks: " + txtRes);

		// define result click type
		clickType resClick = clickType.ctNone;
		if (txtRes.equals("S")) {
			resClick = clickType.ctSingle;
		} else if (txtRes.equals("L")) {
			resClick = clickType.ctLong;
		} else if (txtRes.equals("D")) {
			resClick = clickType.ctDouble;
		} else if (txtRes.equals("SL")) {
			resClick = clickType.ctShortLong;
		} else if (txtRes.equals("LS")) {
			resClick = clickType.ctLongShort;
		} else if (txtRes.equals("DL")) {
			resClick = clickType.ctDoubleLong;
		} else if (txtRes.equals("LD")) {
			resClick = clickType.ctLongDouble;
		} else if (txtRes.equals("LL")) {
			resClick = clickType.ctLongLong;
		} else if (txtRes.equals("LLL")) {
			resClick = clickType.ctLongLongLong;
		} else if (txtRes.equals("SLS")) {
			resClick = clickType.ctShortLongShort;
		} else if (txtRes.equals("SLD")) {
			resClick = clickType.ctShortLongDouble;
		} else if (txtRes.equals("DLS")) {
			resClick = clickType.ctDoubleLongShort;
		} else if (txtRes.equals("DLD")) {
			resClick = clickType.ctDoubleLongDouble;
		}

		// ctNone is not reported, but state is reset either way, so the next event of any key
		// starts a new gesture.
		if (onClicksResult != null) {
			if (resClick != clickType.ctNone) {
				onClicksResult.onComplete(currentKeyCode, resClick);
			}
		}

		actions.clear();
		items.clear();
		_isLastShortClick = false;
		countUp = 0;
		_prevUp = 0;

		if (debug) toLog("");
	}

	// ---------------------------------------------------------------
	private int _findOrInsert(int idCode) {
		int res = -1;

		int currIndex = getIndex(idCode);
		if (isValidIndex(currIndex)) {
			res = currIndex;
		} else {
			TClickItem item = new TClickItem(idCode);
			items.add(item);

			res = items.size() - 1;
		}

		return res;
	}

	// ---------------------------------------------------------------
	public int getIndex(int idCode) {
		int res = -1;

		for (int i = 0; i < items.size(); i++) {
			TClickItem item = items.get(i);
			if (item.idCode == idCode) {
				res = i;
				break;
			}
		}

		return res;
	}

	// ---------------------------------------------------------------
	public boolean isValidIndex(int idCode) {
		return idCode >= 0 && idCode < items.size();
	}

	// ---------------------------------------------------------------
	private static void toLog(String mess) {
		Log.d("SAS-Click", mess);
	}

	// ===============================================================
	private class TClickItem {
		int idCode = 0;
		int countDown = 0;
		int countUp = 0;
		long firstDown = 0;
		long lastDown = 0;
		long currUp = 0;

		public TClickItem(int idCode) {
			super();
			this.idCode = idCode;
		}

		public void reset() {
			firstDown = 0;
			lastDown = 0;
			currUp = 0;
			countDown = 0;
			countUp = 0;
		}

		public void incDown() {
			if (firstDown == 0) {
				firstDown = System.currentTimeMillis();
			} else {
				lastDown = System.currentTimeMillis();
			}
			countDown++;
		}

		public void incUp() {
			currUp = System.currentTimeMillis();
			countUp++;
		}
	}
}
