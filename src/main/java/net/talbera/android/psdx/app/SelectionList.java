package net.talbera.android.psdx.app;

/**
 * @brief Selection list class to display list items.
 */
public class SelectionList {
	
	public SelectionList() {
		
	}
	
	/**
	 * @brief SelectionList class constructor.
	 * @param items string array for selection list items.
	 * @param subItems sub-items for each selection list item.
	 * @param column column index for this selection list.
	 */
	public SelectionList(String[][] items, String[][] subItems, int column) {
		this.column = column;
		touched = false;
		// items must be non-null, since setItems reads its length.
		setItems(items, subItems);
	}

	/**
	 * @brief Check if the touch location (x, y) is within this list.
	 * @param x x-coordinate of the location
	 * @param y y-coordinate of the location
	 * @return true if yes, false otherwise
	 */
	public boolean hitTest(float x, float y) {
		// The touch counts as a 1x1 square centred on (x, y), so with the strict overlap test a
		// touch within half a unit outside the list still hits. Needs layout() to have set origin
		// and size.
		return GeometryMath.rectsOverlap(x - 0.5f, y - 0.5f, 1, 1, originX, originY, width, height);
	}
	/**
	 * @brief Get a row number of the list item selected at the specified 
	 *        coordinate.
	 * @param x x-coordinate of the touch
	 * @param y y-coordinate of the touch
	 * @return row number of the list selected, -1 if nothing has been touched
	 */
	private int rowAt(float x, float y) {
		int row = -1;
		if (hitTest(x, y)) {
			// Skips the 10 * scaleY top padding that layout() adds and splits the rest evenly
			// among rows. With scaleY 1, height 220 and 4 items, rows are 50 high, so y = originY
			// + 75 gives row 1.
			row = (int)  ((y - (originY + 10 * renderContext.scaleY))
					/ ((height - 20 * renderContext.scaleY) / items.length));
			// Touches in the padding fall outside the row range and are clamped to the first or
			// last row.
			if (row > items.length - 1)
				row = items.length - 1;
			else if (row < 0)
				row = 0;
		}
		return row;
	}	
	/**
	 * @brief Clear the touched flag of this list.
	 * @param x x-coordinate of the touch
	 * @param y y-coordinate of the touch
	 */
	public void clearTouched(float x, float y) {
		// The coordinates are ignored, and the flag is always cleared.
		touched = false;
	}

	/**
	 * @brief Set the current selected list item and return an indicator
	 *        whether the selection has been changed.
	 * @param x x-coordinate of the selected item
	 * @param y y-coordinate of the selected item
	 * @return true if the selected row has changed, false otherwise
	 */
	public boolean updateSelection(float x, float y) {
		// A touch outside the list keeps the current row and leaves touched unchanged.
		int row = rowAt(x, y);
		if (row == -1)
			row = selectedRow;
		else
			touched = true;
		boolean modified = (row != selectedRow);
		selectedRow = row;
		return modified;
	}
	
	/**
	 * @brief Check if this list has been touched recently.
	 * @return true if yes, false otherwise
	 */
	public boolean isTouched() {
		return touched;
	}
	/**
	 * @brief Set display window column for the item.
	 * @param selectedColumn column for the item on the window
	 */
	public void setColumn(int selectedColumn) {
		if (column != selectedColumn)
			column = selectedColumn;
	}
	/**
	 * @brief Set list items and sub-items to be displayed.
	 * @param items string array for list items to set
	 * @param subItems sub-items for each list item to set
	 */
	public void setItems(String[][] items, String[][] subItems) {
		// Replacing the items resets the current row and every per-row index to 0. subItems may be
		// null.
		selectedRow = 0;
		this.items = items;
		this.subItems = subItems;
		selectedIndices = new int[items.length];
	}
	
	/**
	 * @brief Get the particular sub-item of the list.
	 * @param row row position if the sub-item
	 * @param col column position of the sub-item
	 * @return sub-item requested
	 */
	public String getSubItem(int row, int col) {
		// Returns null for a missing subItems array or row, but col must still be in range.
		return ((subItems != null && subItems[row] != null) ? subItems[row][col] : null);
	}
	/**
	 * @brief Get the number of rows of the list.
	 * @return number of rows
	 */
	public int getRowCount() {
		return items.length;
	}
	/**
	 * @brief Get the particular list item.
	 * @param row row position of the item
	 * @return list item requested
	 */
	public String getItem(int row) {
		return items[row][column];
	}
	/**
	 * @brief Get the selected item position by the row.
	 * @param row row position of the item
	 * @return position of the selected item
	 */
	public int getSelected(int row) {
		return selectedIndices[row];
	}
	/**
	 * @brief Get the flag on whether the row has any sub-item.
	 * @param row row position of the item
	 * @return true if no sub-item exists, false otherwise
	 */
	public boolean isRowEmpty(int row) {
		return (subItems == null || subItems[row] == null);
	}
	/**
	 * @brief Set a new selected item position for the row.
	 * @param row row position of the item
	 * @param position new position of the item
	 */
	public void selectIndex(int row, int position) {
		selectedIndices[row] = position;
	}

	/**
	 * @brief Get the selected item position at the current row.
	 * @return position of the selected item
	 */
	public int getSelectedIndex() {
		return selectedIndices[selectedRow];
	}
	/**
	 * @brief Get the selected sub-item at the current row position.
	 * @return sub-item selected, null if not selected
	 */
	public String getSelectedSubItem() {
		return ((subItems != null && subItems[selectedRow] != null) ?
				subItems[selectedRow][selectedIndices[selectedRow]] : null);
	}
	
	/**
	 * @brief Get the selected sub-item at the specified row.
	 * @param row row position of the item
	 * @return sub-item selected, null if not selected
	 */
	public String getSelectedSubItemAt(int row) {
		return ((subItems != null && subItems[row] != null) ?
				subItems[row][selectedIndices[row]] : null);
	}
	/**
	 * @brief Get the widest row position of the list.
	 * @return row position of the widest item 
	 */
	public int getWidestRow() {
		return widestRow;
	}

	/**
	 * @brief Set on-screen display positions and other graphical
	 *        information for this list.
	 * @param rContext render context to paint onto
	 * @param originX x-coordinate of the list origin
	 * @param originY y-coordinate of the list origin
	 * @param itemHeight item height in pixels
	 * @param textStyle text style for the list
	 * @param textScale text scale for the list
	 * @param lineScale line scale for the list
	 * @param hasIcon true if any icon is needed, false otherwise
	 * @param showCheck true to show the current selection, false otherwise
	 * @param full true if the list is to be of full-width, false otherwise
	 * @param centered true if the list is to be centered, false otherwise
	 * @param screenWidth full screen width in pixels
	 */
	public void layout(CanvasRenderer rContext, int originX, int originY, int itemHeight, BitmapBuffer textStyle, int textScale, int lineScale,
			boolean hasIcon, boolean showCheck, boolean full, boolean centered, int screenWidth) {
		// These fields must be set before measureLayout() and measureSize(), which read
		// renderContext, textStyle, textScale, rowHeight and hasIcon.
		touched = false;
		this.renderContext = rContext;
		this.textStyle = textStyle;
		this.textScale = textScale;
		this.lineScale = lineScale;
		this.rowHeight = itemHeight;
		this.hasIcon = hasIcon;
		this.showCheck = showCheck;
		this.fullWidth = full;
		this.centered = centered;
		// Must run before measureSize(), which reads widestRow, longestRow and longestColumn.
		measureLayout();
		int[] size = measureSize();
		this.originX = originX;
		this.originY = originY;
		// Adds 24 * scaleX horizontal and 20 * scaleY vertical padding, 10 above and 10 below,
		// which rowAt relies on.
		width = size[0] + 24 * rContext.scaleX;
		height = size[1] + 20 * rContext.scaleY;
		if (centered)
			this.originX = (int) ((screenWidth - (size[0] + 24 * rContext.scaleX)) / 2);
		// Text starts 28 units in with an icon and 10 without.
		float iconM = (hasIcon ? 18 : 0) + 10;
		textX = this.originX + iconM * rContext.scaleX;
		textY = this.originY + 14 * rContext.scaleY;
		// maxX is measured from the list's left edge, not as an absolute coordinate.
		maxX = width - iconM * rContext.scaleX - 5 * rContext.scaleX;
		this.itemHeight = itemHeight;
		boolean subItemExists = false;
		for (int i = 0; i < getRowCount(); i++) {
			// Only rows with an item and a non-null first sub-item count here.
			if (getItem(i) != null && !isRowEmpty(i) && subItems[i][0] != null) {
				subItemExists = true;
			}
		}
		if (subItemExists) {
			// This fetches the widest sub-item.
			String subItem = getSubItem(getLongestRow(), getLongestColumn());
			if (subItem != null) {
				if (textStyle != null && MathUtils.isPlainAscii(subItem))
					maxX -= rContext.scaleX * (subItem.length() * (textScale - 1) + 1);
				else
					maxX -= rContext.textRenderer.measureWidth(subItem);
				maxX -= 40 * rContext.scaleX;
			}
		}
	}
	
	/**
	 * @brief Measure size of the list to be displayed.
	 * @return width and height of the size
	 */
	public int[] measureSize() {
		int[] size = new int[2];
		String item = getItem(getWidestRow());
		int mWidth = 0;
		// Plain ASCII width is estimated as (length * (textScale - 1) + 1) * scaleX. For example,
		// 5 characters at textScale 8 and scaleX 1 give 36.
		if (textStyle != null && MathUtils.isPlainAscii(item))
			mWidth = (int) ((item.length() * (textScale - 1) + 1) * renderContext.scaleX);
		else
			mWidth = (int) (renderContext.textRenderer.measureWidth(item) + 2 * renderContext.scaleX);
		// Height is rowHeight per row, scaled by scaleY at the end, while the width is already in
		// scaled units.
		int mHeight = (int) (0 + rowHeight * getRowCount());
		boolean hasSubItem = false;
		for (int i = 0; i < getRowCount(); i++) {
			if (!isRowEmpty(i)) {
				hasSubItem = true;
			}
		}
		if (hasIcon)
			mWidth += 18 * renderContext.scaleX;
		if (hasSubItem) {
			String subItem = getSubItem(getLongestRow(), getLongestColumn());
			if (subItem != null) {
				if (textStyle != null && MathUtils.isPlainAscii(subItem))
					mWidth += (subItem.length() * (textScale - 1) + 1) * renderContext.scaleX;
				else
					mWidth += renderContext.textRenderer.measureWidth(subItem);
				mWidth += 40 * renderContext.scaleX;
			}
		}
		size[0] = mWidth;
		size[1] = (int) (mHeight * renderContext.scaleY);
		return size;
	}
	
	/**
	 * @brief Get the column of the longest sub-item.
	 * @return sub-item column
	 */
	public int getLongestColumn() {
		return longestColumn;
	}
	/**
	 * @brief Get the row of the longest sub-item.
	 * @return sub-item row
	 */
	public int getLongestRow() {
		return longestRow;
	}
	
	/**
	 * @brief Obtain the widest row of the list and the position of the
	 *        longest sub-item.
	 */
	private void measureLayout() {
		widestRow = getWidestRow(items);
		// Returns {row, column}, stored into longestRow and longestColumn in that order.
		int[] giWH = findLongestEntry(items.length, subItems);
		longestRow = giWH[0];
		longestColumn = giWH[1];
	}

	/**
	 * @brief Find the longest item and return the row and column position
	 *        of the item.
	 * @param rowCount row count for the list
	 * @param scanItems string array to scan
	 * @return row and array position of the longest item
	 */
	private int[] findLongestEntry(int rowCount, String[][] scanItems) {
		int[] maxRowCol = new int[2];
		// Sized by rowCount, so scanItems must not have more rows than that.
		int[] maxColumn = new int[rowCount];
		if (scanItems != null) {
			for (int i = 0; i < scanItems.length; i++) {
				if (scanItems[i] != null) {
					for (int j = 0; j < scanItems[i].length; j++) {
						if (scanItems[i][j] != null) {
							// For each row, keeps the column of the widest sub-item. Ties keep the
							// earlier column.
							if (renderContext.textRenderer.measureWidth(scanItems[i][maxColumn[i]])
									 <renderContext.textRenderer.measureWidth(scanItems[i][j])) {
								maxColumn[i] = j;
							}
						}
					}
				}
			}
		}
		int maxLength = 0;
		int scanItemCount = 0;
		if (scanItems != null) {
			for (int i = 0; i < scanItems.length; i++) {
				if (scanItems[i] != null && scanItems[i][maxColumn[i]] != null) {
					// Strict > keeps the earliest of equally wide rows. With no sub-items the
					// result is {0, 0}.
					if (renderContext.textRenderer.measureWidth(scanItems[i][maxColumn[i]]) > maxLength) {
						maxLength = (int) renderContext.textRenderer.measureWidth(scanItems[i][maxColumn[i]]);
						scanItemCount = i;
					}
				}
			}
		}
		maxRowCol[0] = scanItemCount;
		maxRowCol[1] = maxColumn[maxRowCol[0]];
		return maxRowCol;
	}
	
	/**
	 * @brief Get the widest row from the list.
	 * @param scanRow string array for scanning
	 * @return widest row of the list
	 */
	private int getWidestRow(String[][] scanRow) {
		int widestRow = 0;
		for (int i = 0; i < scanRow.length; i++) {
			if (scanRow[i] != null) {
				// Compares widths in the current column only. Ties keep the earlier row.
				if (renderContext.textRenderer.measureWidth(scanRow[widestRow][column]) <
				    renderContext.textRenderer.measureWidth(scanRow[i][column])) {
					widestRow = i;
				}
			}
		}
		return widestRow;
	}
	
	/**
	 * @brief Renderer that the list is measured and drawn with.
	 */
	public CanvasRenderer renderContext;
	/**
	 * @brief Container for list items.
	 */
	public String[][] items;
	/**
	 * @brief Container for sub-items for each list item.
	 */
	public String[][] subItems;
	/**
	 * @brief Row number for the selected item.
	 */
	public int selectedRow;
	/**
	 * @brief Selected indices for each sub-item.
	 */
	public int[] selectedIndices;
	/**
	 * @brief Bitmap font of the list.
	 */
	public BitmapBuffer textStyle;
	/**
	 * @brief x-coordinate of the list origin.
	 */
	public float originX;
	/**
	 * @brief y-coordinate of the list origin.
	 */
	public float originY;
	/**
	 * @brief Display scale in the x-view.
	 */
	public float textScale;
	/**
	 * @brief Display scale in the y-view.
	 */
	public float lineScale;
	/**
	 * @brief Text height for each text item.
	 */
	public float rowHeight;
	/**
	 * @brief Column number on the window.
	 */
	public int column;
	/**
	 * @brief True to show icons, false to remove them.
	 */
	public boolean hasIcon;
	/**
	 * @brief True to show the selected sub-item, false to hide it.
	 */
	public boolean showCheck;
	/**
	 * @brief x-coordinate of the list item.
	 */
	public float textX;
	/**
	 * @brief y-coordinate of the list item.
	 */
	public float textY;
	/**
	 * @brief Maximum x-coordinate.
	 */
	public float maxX;
	/**
	 * @brief Height of each list item.
	 */
	public float itemHeight;
	/**
	 * @brief Width of the list.
	 */
	public float width;
	/**
	 * @brief Height of the list.
	 */
	public float height;
	/**
	 * @brief Row number for the widest item.
	 */
	public int widestRow;
	/**
	 * @brief Flag to stretch the list.
	 */
	public boolean fullWidth;
	/**
	 * @brief Flag to center the list, just like a dialog.
	 */
	public boolean centered;
	/**
	 * @brief Column of the longest sub-item.
	 */
	public int longestColumn;
	/**
	 * @brief Row of the longest sub-item.
	 */
	public int longestRow;
	/**
	 * @brief Touched flag to tell the item selected from the list.
	 */
	public boolean touched;
}
