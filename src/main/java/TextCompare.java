/**
 * Entry point that opens the comparison window with the command-line arguments.
 */
public class TextCompare {

	public static void main(String[] args) {

		MyFrame f = new MyFrame(args); 
		f.setVisible(true);
	}
}
