package common;

import java.io.File;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * テキストファイルの文字コード判定
 */
public class JudgeCharCode {

	// Used when nothing is detected, as for an empty or missing file; the reader still accepts it.
	private static final String defaultCode = "MS932";

	private String code;

	// コンストラクタ
	public JudgeCharCode(String fileName) {
		code = null;
		try {
			code = UniversalDetector.detectCharset(new File(fileName));
		}
		catch (IOException e) {
			// The caller opens the file itself and reports the error.
		}
		if (code == null) {
			code = defaultCode;
		}
	}

	// InputStreamReaderに渡す文字コード名
	public String getCode() {
		return code;
	}
}
