// Stand-in for oracle.eclipse.tools.common (the maker's shared tools library): the one file helper
// the plug-in calls.
package oracle.eclipse.tools.common.util.fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	/** Copies the source file to the target file, replacing it. */
	public static void copy(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
