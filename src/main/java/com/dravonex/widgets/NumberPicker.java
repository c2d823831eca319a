/*
 * Ties a text field and two buttons to one clamped int, _current. Every change goes through
 * changeCurrent, which clamps the value to _start.._end and rewrites the text through updateView,
 * using _formatter when one is set. A tap steps by one from the typed or stored value. A long
 * click sets _repeatStep and posts _repeater on _handler, which steps again every _speed ms until
 * onTouch sees the finger lift or the touch cancel.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravonex.R;

/**
 * A number entry with + and - buttons (layout number_picker). Holding a button repeats the step
 * every setSpeed milliseconds. Values are kept within the range, 0 to 999 unless setRange is called.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	public interface Formatter {
		String toString(int value);
	}

	/**
	 * Pads to at least two digits: 7 becomes "07", and 123 stays "123".
	 */
	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		public String toString(int value) {
			return String.format("%02d", value);
		}
	};

	EditText _text = null;
	Button _incrementButton = null;
	Button _decrementButton = null;
	Formatter _formatter = null;
	int _start = 0;
	int _end = 999;
	int _current = 0;
	long _speed = 300;
	// +1 or -1 while a button is held, 0 otherwise
	int _repeatStep = 0;
	/**
	 * Created on the constructing thread, so the repeat steps run on that thread's looper.
	 */
	final Handler _handler = new Handler();

	final Runnable _repeater = new Runnable() {
		public void run() {
			if (_repeatStep != 0) {
				changeCurrent(_current + _repeatStep);
				// Reposts itself, so repeating ends only when _repeatStep is 0 or onTouch removes
				// the callback.
				_handler.postDelayed(this, _speed);
			}
		}
	};

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		_text = (EditText) findViewById(R.id.timepicker_input);
		_incrementButton = (Button) findViewById(R.id.increment);
		_decrementButton = (Button) findViewById(R.id.decrement);
		for (Button button : new Button[] { _incrementButton, _decrementButton }) {
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setOnTouchListener(this);
		}
		// Runs after _text is found, because updateView writes to it; this shows the starting
		// value 0.
		updateView();
	}

	public void setSpeed(long speed) {
		_speed = speed;
	}

	public void setFormatter(Formatter formatter) {
		_formatter = formatter;
		updateView();
	}

	public void setRange(int start, int end) {
		_start = start;
		_end = end;
		// Re-clamps the held value: with range 10..20 and current 5, the value becomes 10.
		changeCurrent(_current);
	}

	public void setCurrent(int current) {
		changeCurrent(current);
	}

	/**
	 * The typed number counts once it is within the range.
	 */
	public int getCurrent() {
		try {
			// "  42 " is trimmed to 42 and kept if it lies in range. Text that is out of range or
			// not a number leaves _current as it was, and the text itself is not rewritten here.
			int typed = Integer.parseInt(_text.getText().toString().trim());
			if (typed >= _start && typed <= _end) {
				_current = typed;
			}
		}
		catch (NumberFormatException e) {
		}
		return _current;
	}

	final void changeCurrent(int current) {
		// With the default range, 1000 becomes 999 and -3 becomes 0. If start exceeds end, the
		// result is always start.
		_current = Math.max(_start, Math.min(_end, current));
		updateView();
	}

	final void updateView() {
		_text.setText(_formatter != null ? _formatter.toString(_current) : String.valueOf(_current));
	}

	@Override
	public void onClick(View v) {
		// The base is getCurrent, so a typed 41 followed by + gives 42.
		changeCurrent(getCurrent() + (v == _incrementButton ? 1 : -1));
	}

	@Override
	public boolean onLongClick(View v) {
		_repeatStep = (v == _incrementButton ? 1 : -1);
		_handler.post(_repeater);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			_repeatStep = 0;
			_handler.removeCallbacks(_repeater);
		}
		// Returning false lets the buttons still handle the event as a click or long click.
		return false;
	}
}
