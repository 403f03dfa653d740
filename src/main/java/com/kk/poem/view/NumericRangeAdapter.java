package com.kk.poem.view;

public class NumericRangeAdapter implements WheelAdapter {

	// Default values
	private static final int DEFAULT_START = 0;
	public static final int DEFAULT_END = 9;

	// Values
	private int start;
	private int end;

	// Format for values
	private String format;

	/**
	 * Default constructor
	 */
	public NumericRangeAdapter() {
		this(DEFAULT_START, DEFAULT_END);
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 *            The first value of numeric range
	 * @param end
	 *            The last value of numeric range
	 */
	public NumericRangeAdapter(int start, int end) {
		this(start, end, null);
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 *            The first value of numeric range
	 * @param end
	 *            The last value of numeric range
	 * @param format
	 *            Format for values
	 */
	public NumericRangeAdapter(int start, int end, String format) {
		this.start = start;
		this.end = end;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive at both ends. For example, start 0 and end 9 give 10 items. If
		// end is less than start the count is zero or negative.
		return end - start + 1;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range returns null rather than throwing.
		if (index >= 0 && index < getItemsCount()) {
			int value = start + index;
			String itemText = format != null ? String.format(format, value) : Integer.toString(value);
			return itemText;
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Uses the magnitude with the most digits. For example, start -12 and end 5 give "12",
		// which is 2 characters, plus 1 for the minus sign, so 3.
		int max = Math.max(Math.abs(end), Math.abs(start));
		int result = Integer.toString(max).length();
		// Only a negative start adds room for a sign. A negative end with a non-negative start
		// does not.
		if (start < 0) {
			result++;
		}
		return result;
	}

}
