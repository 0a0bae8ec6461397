package com.calteto.telephony;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Scrolling history plot of cellular, neighbor, Wifi and Bluetooth levels on a 0..31 scale. Index
 * 0 holds the newest entry, and all parallel arrays are shifted together.
 */
public class SignalGraphView extends View {

	private Paint textPaint = new Paint();
	private Paint dashPaint = new Paint();

	// History and times
	float[] cell1Levels = new float[] { 0 };
	float[] cell2Levels = new float[] { 0 };
	float[] cell3Levels = new float[] { 0 };
	float[] cell4Levels = new float[] { 0 };
	float[] cell5Levels = new float[] { 0 };
	float[] cell6Levels = new float[] { 0 };
	float[] wifiLevels = new float[] { 0 };
	float[] bluetoothLevels = new float[] { 0 };
	/**
	 * Serving cell level per entry. Entries from addSample leave it at 0.
	 */
	float[] levels = new float[] { 0 };
	long[] timestamps = new long[] { 0 };
	int[] cellIds = new int[] { 0 };
	boolean[] cellChanged = new boolean[] { false };
	long[] cellChangeTimes = new long[] { 0 };

	/**
	 * Station count per entry. A positive value makes the Wifi segment ending at that entry
	 * dashed.
	 */
	int[] wifiFlags = new int[] { 0 };

	/**
	 * drawLegendItem reads the first two entries for its two-colored underline.
	 */
	int[] neighborColors = new int[] { Color.GREEN, Color.YELLOW,
			Color.MAGENTA, Color.BLUE, Color.LTGRAY, Color.CYAN, Color.RED };

	// Number of entries in the arrays
	int historySize = 0;

	// Paint for drawing on the canvas
	Paint paint = textPaint;

	// Plot parameters, computed in onDraw
	int gridRows = 0; // 4
	int gridColumns = 0; // 7
	long timeSpan = 0;

	float rowHeight = 0;
	float pixelsPerDbm = 0;
	float columnWidth = 0;
	float leftMargin = 0;
	float topMargin = 0;
	float plotHeight = 0;
	float plotWidth = 0;
	float plotInnerWidth = 0;

	/**
	 * 0 shows only the grid, 1 or more adds traces, and 4 or more allows neighbor traces.
	 */
	int detailLevel;

	// Clip bounds of the canvas, read in onDraw
	Rect clipRect = new Rect();

	/**
	 * resize allocates every history array before any sample can be added.
	 */
	public SignalGraphView(Context context, int size, int detailLevel) {
		super(context);
		this.detailLevel = detailLevel;
		resize(size);
	}

	public void refresh() {
		postInvalidate();
	}

	// Reallocate the history arrays and reset their entries
	public void resize(int size) {
		historySize = size;
		levels = new float[historySize];
		timestamps = new long[historySize];
		cellIds = new int[historySize];
		cellChanged = new boolean[historySize];
		cellChangeTimes = new long[historySize];
		cell1Levels = new float[historySize];
		cell2Levels = new float[historySize];
		cell3Levels = new float[historySize];
		cell4Levels = new float[historySize];
		cell5Levels = new float[historySize];
		cell6Levels = new float[historySize];
		wifiLevels = new float[historySize];
		bluetoothLevels = new float[historySize];
		wifiFlags = new int[historySize];
		// Levels to zero, times to now
		for (int i = 0; i < size; i++) {
			levels[i] = 0;
			timestamps[i] = Utils.currentTimeMillis();
			cellIds[i] = 0;
			cellChanged[i] = false;
			cellChangeTimes[i] = 0;
			cell1Levels[i] = 0;
			cell2Levels[i] = 0;
			cell3Levels[i] = 0;
			cell4Levels[i] = 0;
			cell5Levels[i] = 0;
			cell6Levels[i] = 0;
			wifiLevels[i] = 0;
			bluetoothLevels[i] = 0;
			wifiFlags[i] = 0;
		}
	}

	/**
	 * Non-cell sample. Type 6 is stored as Wifi with its station count, and any other type as
	 * Bluetooth. The cell fields of the new entry are zeroed, so the cellular trace drops to 0 at
	 * this time. The other wireless level keeps the value copied from the previous entry.
	 * Out-of-range levels return before the shift, so nothing moves.
	 */
	public void addSample(long timeStamp, int levelDbm, int type,
			int stationCount) {
		// Convert dBm to level 0..31
		int level = Utils.signalLevel(levelDbm);
		if (level < 0 || level > 31)
			return;
		// Roll zeroth entry to make room for most recent entry
		for (int i = historySize - 1; i > 0; i--) {
			levels[i] = levels[i - 1];
			timestamps[i] = timestamps[i - 1];
			cellIds[i] = cellIds[i - 1];
			cellChanged[i] = cellChanged[i - 1];
			cellChangeTimes[i] = cellChangeTimes[i - 1];
			cell1Levels[i] = cell1Levels[i - 1];
			cell2Levels[i] = cell2Levels[i - 1];
			cell3Levels[i] = cell3Levels[i - 1];
			cell4Levels[i] = cell4Levels[i - 1];
			cell5Levels[i] = cell5Levels[i - 1];
			cell6Levels[i] = cell6Levels[i - 1];
			wifiLevels[i] = wifiLevels[i - 1];
			bluetoothLevels[i] = bluetoothLevels[i - 1];
			wifiFlags[i] = wifiFlags[i - 1];
		}

		// Set the wifi or bluetooth reading
		if (type == 6) {
			wifiLevels[0] = level;
			wifiFlags[0] = stationCount;
		} else {
			bluetoothLevels[0] = level;
		}
		// Init the zero cell entry
		timestamps[0] = timeStamp;
		levels[0] = 0;
		cellIds[0] = 0;
		cellChanged[0] = false;
		cellChangeTimes[0] = 0;

		cell1Levels[0] = 0;
		cell2Levels[0] = 0;
		cell3Levels[0] = 0;
		cell4Levels[0] = 0;
		cell5Levels[0] = 0;
		cell6Levels[0] = 0;

		// Request display update
		postInvalidate();
	}

	/**
	 * Cell sample whose level is already on the 0..31 scale. neighborLevels needs at least six
	 * entries. An out-of-range neighbor keeps the value copied from the previous entry, and Wifi
	 * and Bluetooth carry over the same way.
	 */
	public void addCellSample(long timeStamp, int level, int cellId,
			long cellChangeTime, int[] neighborLevels) {
		// Level is already on the 0..31 scale
		if (level < 0 || level > 31)
			return;
		// Roll zeroth entry to make room for most recent entry
		for (int i = historySize - 1; i > 0; i--) {
			levels[i] = levels[i - 1];
			timestamps[i] = timestamps[i - 1];
			cellIds[i] = cellIds[i - 1];
			cellChanged[i] = cellChanged[i - 1];
			cellChangeTimes[i] = cellChangeTimes[i - 1];
			cell1Levels[i] = cell1Levels[i - 1];
			cell2Levels[i] = cell2Levels[i - 1];
			cell3Levels[i] = cell3Levels[i - 1];
			cell4Levels[i] = cell4Levels[i - 1];
			cell5Levels[i] = cell5Levels[i - 1];
			cell6Levels[i] = cell6Levels[i - 1];
			wifiLevels[i] = wifiLevels[i - 1];
			bluetoothLevels[i] = bluetoothLevels[i - 1];
			wifiFlags[i] = wifiFlags[i - 1];
		}
		levels[0] = level;
		// Init the zero cell entry
		timestamps[0] = timeStamp;
		// After the shift, cellIds[0] still holds the previous id. When the id is unchanged, the
		// copied change time stays.
		if (cellIds[0] != cellId) {
			cellChanged[0] = true;
			cellChangeTimes[0] = cellChangeTime;
		} else {
			cellChanged[0] = false;
		}
		cellIds[0] = cellId;

		if (neighborLevels[0] >= 0 && neighborLevels[0] <= 31)
			cell1Levels[0] = neighborLevels[0];
		if (neighborLevels[1] >= 0 && neighborLevels[1] <= 31)
			cell2Levels[0] = neighborLevels[1];
		if (neighborLevels[2] >= 0 && neighborLevels[2] <= 31)
			cell3Levels[0] = neighborLevels[2];
		if (neighborLevels[3] >= 0 && neighborLevels[3] <= 31)
			cell4Levels[0] = neighborLevels[3];
		if (neighborLevels[4] >= 0 && neighborLevels[4] <= 31)
			cell5Levels[0] = neighborLevels[4];
		if (neighborLevels[5] >= 0 && neighborLevels[5] <= 31)
			cell6Levels[0] = neighborLevels[5];

		// Request display update
		postInvalidate();
	}

	/**
	 * Only "value0" is read. Every entry gets that level and the current time, so the restored
	 * history is flat and the span is near zero.
	 */
	public void restoreState(SharedPreferences pref) {
		float p = pref.getFloat("value" + String.valueOf(0), 0);
		long timebase = Utils.currentTimeMillis();
		for (int i = 0; i < historySize; i++) {
			levels[i] = p;
			timestamps[i] = timebase;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// paint is this same object, so every frame restarts in STROKE style for the grid. The
		// FILL set later applies to text, dots and traces.
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.RED);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeCap(Paint.Cap.ROUND);

		// Get size of canvas from clip bounds
		canvas.getClipBounds(clipRect);
		leftMargin = clipRect.left + 8;
		topMargin = clipRect.top + 0;
		plotHeight = clipRect.height() - topMargin;
		plotWidth = clipRect.width() - leftMargin;

		canvas.drawColor(Color.BLACK);

		// Grid(rows, columns). Rows for static dBm lines. Columns for time
		// lines.
		gridRows = 4;
		// The height is split into 5.5 row heights, with the top one kept for text. Example:
		// plotHeight 330 gives rowHeight 60 and pixelsPerDbm 240/31, about 7.74. Level 31 lands on
		// the first grid line and level 0 on the fifth.
		rowHeight = plotHeight / (gridRows + 1.5f);
		pixelsPerDbm = (gridRows * rowHeight) / 31.0f;
		gridColumns = 7;

		// Get space needed for text. Need room for max text (-XXXdBm) etc
		paint.setTextSize(rowHeight / 2);
		Rect textBounds = new Rect();
		// The widest label is measured to reserve space on the right.
		paint.getTextBounds("-113.0dBm", 0, "-113.0dBm".length(), textBounds);
		float rightMargin = 9;
		float rhsTextSpace = 8;
		// Column width is based on width minus the dBm label text
		plotInnerWidth = plotWidth - rightMargin - rhsTextSpace
				- textBounds.width();
		// Example: plotWidth 500 and a label width of 80 give 500-9-8-80 = 403, so each column is
		// about 57.6.
		columnWidth = plotInnerWidth / gridColumns;
		// Grid color is light gray
		paint.setColor(Color.rgb(0xcc, 0xce, 0xce));
		paint.setStrokeWidth(1);

		// Draw static dBm rows, starting at the top
		for (int i = 0; i < gridRows + 1; i++) {
			canvas.drawLine(leftMargin + 0.0f * columnWidth, topMargin + (i + 1)
					* rowHeight, leftMargin + gridColumns * columnWidth,
					topMargin + (i + 1) * rowHeight, paint);
		}
		// Draw time columns from left to right
		for (int i = 0; i <= gridColumns; i++) {
			// Vertical lines end at plotHeight minus half a row, which is the bottom row line.
			canvas.drawLine(leftMargin + i * columnWidth, topMargin + rowHeight,
					leftMargin + i * columnWidth, topMargin + plotHeight
							- (1.5f - 1.0f) * rowHeight, paint);
		}

		paint.setStyle(Paint.Style.FILL);

		// dBm labels to the right of the rows, offset by a third of the font
		// size to center them on the lines
		float yMargin = paint.getTextSize() / 3;
		float halfMargin = yMargin - 1;
		for (int i = 0, j = gridRows; i <= gridRows; i++, j--) {
			// j runs 4..0 and 32/4 is the integer 8, so the labels are -49.0, -65.0, -81.0, -97.0
			// and -113.0 dBm.
			canvas.drawText(Float.toString(-113f + j * (32 / gridRows) * 2.0f) + "dBm",
					(leftMargin + gridColumns * columnWidth + rightMargin),
					topMargin + rowHeight * (1 + i) + halfMargin, paint);
		}

		// Seconds per column at the top left
		timeSpan = timestamps[0] - timestamps[historySize - 1];
		canvas.drawText(String.valueOf(timeSpan / (gridColumns * 1000)) + " sec", leftMargin + 0.0f * columnWidth, topMargin
				+ (paint.getTextSize() * 3 / 2), paint);

		// Draw the plot only if there is valid time data
		if (timeSpan > 0 && detailLevel >= 1) {
			paint.setStrokeWidth(1);

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(this.getContext());
			// The preference must hold an integer string, or parsing throws during draw.
			int noNeighbors = Integer.parseInt(mPrefs.getString("ListNBCells",
					"0"));
			boolean neighborhoodN = mPrefs.getBoolean(
					"checkboxPref_neighborhood", false);
			// Legend in the upper area, one entry per trace
			int yy = (int) (topMargin + paint.getTextSize() * 3 / 2);
			int xx = (int) (leftMargin + 2.0f * columnWidth);
			int drawnWidth;
			paint.setTextSize(rowHeight * 3 / 8);
			// Each legend call returns the width it used. If Wifi is off, xx is not advanced, so
			// Bluetooth follows Cellular directly.
			drawnWidth = drawLegendItem(Color.rgb(0xcc, 0xce, 0xce), Color.GREEN, "Cellular", xx, yy,
					canvas, false);
			if (mPrefs.getBoolean("checkboxPref_WIFI", true)) {
				xx += drawnWidth;
				drawnWidth = drawLegendItem(Color.rgb(0xcc, 0xce, 0xce), Color.YELLOW, "Wifi", xx,
						yy, canvas, false);
			}
			if (mPrefs.getBoolean("checkboxPref_BT", true)) {
				drawLegendItem(Color.rgb(0xcc, 0xce, 0xce), Color.CYAN, "Bluetooth",
						xx + drawnWidth, yy, canvas, false);
			}
			// Option to turn off neighbor detection
			if (noNeighbors > 0 && neighborhoodN && detailLevel >= 4) {
				// Draw as many neighbor traces as selected
				switch (noNeighbors) {
				// Cases fall through, so a value N draws N neighbor traces. A value above 6 draws
				// none.
				case 6:
					drawTrace(canvas, cell6Levels, Color.RED, false);
				case 5:
					drawTrace(canvas, cell5Levels, Color.CYAN, false);
				case 4:
					drawTrace(canvas, cell4Levels, Color.LTGRAY, false);
				case 3:
					drawTrace(canvas, cell3Levels, Color.BLUE, false);
				case 2:
					drawTrace(canvas, cell2Levels, Color.MAGENTA, false);
				case 1:
					drawTrace(canvas, cell1Levels, Color.YELLOW, false);
				}
			}

			// Draw cell over neighbors
			drawTrace(canvas, levels, Color.GREEN, false);

			if (mPrefs.getBoolean("checkboxPref_WIFI", true)) {
				// Dashed where stations were reported
				drawTrace(canvas, wifiLevels, Color.YELLOW, true);
			}

			if (mPrefs.getBoolean("checkboxPref_BT", true)) {
				drawTrace(canvas, bluetoothLevels, Color.CYAN, false);
			}

			// How cell changes are marked
			String listMode = mPrefs.getString("ListMode", "0");
			if (listMode.equals("0")) {
				// No marks
			} else if (listMode.equals("1")) {
				paint.setColor(Color.WHITE);
			} else if (listMode.equals("2")) {
				paint.setColor(Color.RED);
				paint.setStrokeWidth(2);
			}

			for (int i = 0; i < historySize; i++) {
				if (cellChanged[i]) {
					// Age times inner width over span, computed in long. Example: age 35000, width
					// 403, span 70000 gives 201. The newest entry sits at the left edge.
					long xp = (timestamps[0] - timestamps[i])
							* (int) plotInnerWidth / timeSpan;
					float level = levels[i];
					if (listMode.equals("1")) // white dots
					{
						canvas.drawCircle(xp + (leftMargin + 0.0f * columnWidth),
								topMargin + (31 - level) * pixelsPerDbm
										+ rowHeight, 2, paint);
					} else if (listMode.equals("2")) // vertical red lines
					{
						// Line at the time the cell changed
						long xc = (timestamps[0] - cellChangeTimes[i])
								* (int) plotInnerWidth / timeSpan;
						// Change times beyond the plotted span would fall right of the grid, so
						// they are skipped.
						if (xc < columnWidth * this.gridColumns) {
							canvas.drawLine(xc + (leftMargin + 0.0f * columnWidth),
									topMargin + rowHeight,
									xc + (leftMargin + 0.0f * columnWidth),
									topMargin + rowHeight * (gridRows + 1),
									paint);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws one array as dots joined by segments, using the timeSpan and margins set by onDraw.
	 */
	private void drawTrace(Canvas canvas, float[] trace, int color,
			boolean dashed) {
		float xp = 0;
		float xp2 = 0;
		float yp = 0;
		float yp2 = 0;

		paint.setColor(color);
		paint.setStrokeWidth(1);

		if (dashed) {
			// Create a dash effect
			dashPaint.setColor(color);
			dashPaint.setStrokeWidth(2);
			dashPaint.setAntiAlias(true);
			dashPaint.setStyle(Paint.Style.STROKE);
			// Dashes are 3 pixels on, 6 off.
			PathEffect pathEffect = new DashPathEffect(new float[] { 3, 6 }, 0);
			dashPaint.setPathEffect(pathEffect);
		}

		for (int i = 0; i < historySize; i++) {
			// x position from the age of the entry
			xp2 = xp;
			xp = ((timestamps[0] - timestamps[i]) * (int) plotInnerWidth / timeSpan);

			yp2 = yp;
			yp = trace[i];

			// Dot for each point, except where the cell changed
			if (!cellChanged[i])
				canvas.drawCircle(leftMargin + 0.0f * columnWidth + xp,
						topMargin + (31 - yp) * pixelsPerDbm + rowHeight, 2,
						paint);

			// Draw line only if there was a prior historical level
			if (i > 0) {
				// The segment ending at entry i is dashed when entry i reported stations.
				if (dashed && (wifiFlags[i] > 0)) {
					Path path = new Path();
					path.moveTo(xp2 + leftMargin + 0.0f * columnWidth,
							topMargin + (31 - yp2) * pixelsPerDbm + rowHeight);
					path.lineTo(
							leftMargin + 0.0f * columnWidth + xp,
							topMargin + (31 - yp) * pixelsPerDbm + rowHeight);
					canvas.drawPath(path, dashPaint);
				} else
					canvas.drawLine(leftMargin + 0.0f * columnWidth + xp2,
							topMargin + (31 - yp2) * pixelsPerDbm + rowHeight,
							leftMargin + 0.0f * columnWidth + xp,
							topMargin + (31 - yp) * pixelsPerDbm + rowHeight,
							paint);
			}
		}
	}

	// Draw legend text, then underline it in the trace color. Returns the
	// horizontal space taken.
	private int drawLegendItem(int textColor, int lineColor, String legend,
			int x, int y, Canvas c, boolean drawDotted) {
		// The text baseline uses topMargin plus two text heights and ignores y. y only places the
		// underline, 6 pixels lower.
		int textHeight = (int) paint.getTextSize();
		int lineAdj = 6;

		paint.setColor(textColor);
		c.drawText(legend, x, (textHeight * 2 + topMargin), paint);

		paint.setStrokeWidth(2);
		Rect bounds = new Rect();
		paint.setColor(lineColor);
		paint.getTextBounds(legend, 0, legend.length(), bounds);
		if (!drawDotted) {
			c.drawLine(x, y + lineAdj, x + bounds.width(), y + lineAdj, paint);
		} else {
			// Two halves in the first two neighbor colors
			for (int i = 0, dx = bounds.width() / 2; i < 2; i++) {
				paint.setColor(neighborColors[i]);
				c.drawLine(x + i * dx, y + lineAdj, x + (i + 1) * dx, y
						+ lineAdj, paint);
			}
		}

		// Text width plus a gap of two average character widths. Example: width 60 for "Cellular"
		// gives 60/8*2 + 60 = 74.
		return bounds.width() / legend.length() * 2 + bounds.width();
	}

	/**
	 * Runs only when the oldest entry is over 180000 ms old. Walking from newest to oldest, each
	 * stale entry copies its already-updated newer neighbor, so one value can cascade through the
	 * whole history. A stale newest entry only gets its time reset to now.
	 */
	public void expireStaleEntries() {
		// If the bottom history entry is more than 3 minutes old...
		if ((Utils.currentTimeMillis() - timestamps[historySize - 1]) > 180000) {
			// ...then promote the values from one to the next
			for (int i = 0; i < historySize; i++) {
				// Check one entry
				if ((Utils.currentTimeMillis() - timestamps[i]) > 180000) {
					if (i == 0) {
						// If it's the first, set the time to now
						timestamps[i] = Utils.currentTimeMillis();
						cellChanged[i] = false;
					} else {
						// Just copy the previous entry over
						timestamps[i] = timestamps[i - 1];
						levels[i] = levels[i - 1];
						cellIds[i] = cellIds[i - 1];
						cellChanged[i] = cellChanged[i - 1];
						cellChangeTimes[i] = cellChangeTimes[i - 1];
						cell1Levels[i] = cell1Levels[i - 1];
						cell2Levels[i] = cell2Levels[i - 1];
						cell3Levels[i] = cell3Levels[i - 1];
						cell4Levels[i] = cell4Levels[i - 1];
						cell5Levels[i] = cell5Levels[i - 1];
						cell6Levels[i] = cell6Levels[i - 1];
						wifiLevels[i] = wifiLevels[i - 1];
						bluetoothLevels[i] = bluetoothLevels[i - 1];
						wifiFlags[i] = wifiFlags[i - 1];
					}
				}
			}

		}
		postInvalidate();
	}

	public void setDetailLevel(int level) {
		detailLevel = level;
	}

	/**
	 * Like addSample, but the cell fields keep the previous entry's values, so the cellular trace
	 * continues instead of dropping to zero.
	 */
	public void addTypedSample(long timeStamp, int levelDbm, int type,
			int stationCount) {
		// Convert dBm to level 0..31
		int level = Utils.signalLevel(levelDbm);
		if (level < 0 || level > 31)
			return;
		// Roll zeroth entry to make room for most recent entry
		for (int i = historySize - 1; i > 0; i--) {
			levels[i] = levels[i - 1];
			timestamps[i] = timestamps[i - 1];
			cellIds[i] = cellIds[i - 1];
			cellChanged[i] = cellChanged[i - 1];
			cellChangeTimes[i] = cellChangeTimes[i - 1];
			cell1Levels[i] = cell1Levels[i - 1];
			cell2Levels[i] = cell2Levels[i - 1];
			cell3Levels[i] = cell3Levels[i - 1];
			cell4Levels[i] = cell4Levels[i - 1];
			cell5Levels[i] = cell5Levels[i - 1];
			cell6Levels[i] = cell6Levels[i - 1];
			wifiLevels[i] = wifiLevels[i - 1];
			bluetoothLevels[i] = bluetoothLevels[i - 1];
			wifiFlags[i] = wifiFlags[i - 1];
		}

		// Set the wifi or bluetooth reading
		if (type == 6) {
			wifiLevels[0] = level;
			wifiFlags[0] = stationCount;
		} else {
			bluetoothLevels[0] = level;
		}
		timestamps[0] = timeStamp;
		postInvalidate();
	}

	/**
	 * Stores only the newest entry, under keys ending in "0", with each put committed on its own.
	 */
	public void saveState(SharedPreferences pref) {
		String title = String.valueOf(0);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putFloat("value" + title, levels[0]).commit();
		prefEditor.putLong("time" + title, timestamps[0]).commit();
		prefEditor.putInt("cid" + title, cellIds[0]).commit();
		prefEditor.putBoolean("cidb" + title, cellChanged[0]).commit();
		prefEditor.putLong("cidt" + title, cellChangeTimes[0]).commit();
		return;
	}

}
