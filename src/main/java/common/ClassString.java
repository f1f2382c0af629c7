package common;

/**
 * ログ出力用：呼出し元のクラス名とメソッド名を "<Class:method>" の形で返す
 */
public class ClassString {

	public static String get() {
		// Element 0 is this method, element 1 its caller.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return "<" + className + ":" + caller.getMethodName() + ">";
	}
}
