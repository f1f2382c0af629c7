/*
 * Shows a message in a label above a centred OK button; pressing OK, pressing Enter or closing the
 * window disposes the dialog. When the dialog is modal, the caller's setVisible(true) blocks until
 * then, because the constructor only builds and lays it out.
 */
package common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * メッセージとＯＫボタンだけのダイアログ
 */
public class DialogOk extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	// コンストラクタ
	public DialogOk(JFrame owner, String title, boolean modal, String message) {
		super(owner, title, modal);

		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(16, 20, 10, 20));
		add(label, BorderLayout.CENTER);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton okBtn = new JButton("OK");
		okBtn.addActionListener(this);
		panel.add(okBtn);
		add(panel, BorderLayout.SOUTH);
		// Making OK the default button lets Enter close the dialog without clicking.
		getRootPane().setDefaultButton(okBtn);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack comes before setLocationRelativeTo so that the centring over the owner uses the
		// final size.
		pack();
		setLocationRelativeTo(owner);
	}

	// ＯＫボタンで閉じる
	@Override
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
