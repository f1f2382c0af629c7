/*
 * Reports each column's class from row 0's value, so row 0 needs non-null cells.
 */
package panel;

import javax.swing.table.DefaultTableModel;

class MyTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	MyTableModel(String[]columnNames, int rowNum) {
		super(columnNames, rowNum);
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return getValueAt(0, col).getClass();
	}
}
