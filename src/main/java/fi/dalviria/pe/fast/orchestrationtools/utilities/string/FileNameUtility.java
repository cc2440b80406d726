package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

/**
 * Methods that deal with manipulation of file URIs.
 *
 */
public class FileNameUtility {
	private static final String PATH_SEGMENT_SEPARATOR = "/";

	/**
	 * Returns the part of the file name after the last dot.
	 * Returns null if there is no dot and an empty string if the dot is the
	 * last character.
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getExtension(String fileName) {
		// First remove any path segments.
		final String separator = System.getProperty("file.separator");

		// Only the platform separator is used; on Windows a "/" path segment is not stripped.
		int separatorIndex = fileName.lastIndexOf(separator);

		// The index is at least zero.
		final int startIndex = Math.max(0, separatorIndex);

		fileName = fileName.substring(startIndex);

		// Then detect the dot.
		separatorIndex = fileName.lastIndexOf(".");

		if (separatorIndex < 0) {
			return null;
		}

		// Example: "a." gives "", "a.txt" gives "txt", "a" gives null.
		if (separatorIndex == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(separatorIndex + 1);
	}

	/**
	 * Takes a parent file and a target file to calculate how to get to target
	 * file starting from a parent file.
	 * 
	 * @param parent
	 * @param relativeFile
	 * @return
	 */
	public static String getRelativePath(
			File parent,
			File relativeFile
	) {
		// Both files go through URI form so relative segments are removed before the paths are
		// compared.
		String fileUri = parent.toURI().toString();
		
		fileUri = URIUtility.removeRelativeSegments(fileUri);

		parent = new File(URI.create(fileUri));

		fileUri = relativeFile.toURI().toString();

		fileUri = URIUtility.removeRelativeSegments(fileUri);

		relativeFile = new File(URI.create(fileUri));

		List<String> parentPathList = getPathList(parent, true);

		// Get the list of target file from near towards far.
		List<String> relativePathList = getPathList(relativeFile, true);

		// Example: parent /a/b and target /a/c/d.txt give "../c/d.txt"; parent /a and target /a/x
		// give "./x".
		return matchPathLists(parentPathList, relativePathList);
	}

	/**
	 * Matches the directories of a parent and child paths and removes the common
	 * ancestors.
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private static String matchPathLists(List<String> list1, List<String> list2) {
		StringBuilder pathBuilder = new StringBuilder();

		// The lists are ordered near to far, so matching starts from the last element, the root
		// end.
		int list1Index = list1.size() - 1;
		int list2Index = list2.size() - 1;

		// Removes the matching parts in the beginning.
		while (list1Index >= 0 && list2Index >= 0
				&& list1.get(list1Index).equals(list2.get(list2Index))) {
			list1Index--;
			list2Index--;
		}

		// In case the full parent path matches.
		if (list1Index < 0) {
			// Denotes the current directory.
			pathBuilder.append(".");
			pathBuilder.append(PATH_SEGMENT_SEPARATOR);
		}

		// Go up from the parent to the last common ancestor.
		while (list1Index >= 0) {
			pathBuilder.append("..");
			pathBuilder.append(PATH_SEGMENT_SEPARATOR);
			list1Index--;
		}

		// Then add the names to get into the actual target.
		while (list2Index >= 0) {
			pathBuilder.append(list2.get(list2Index));
			list2Index--;

			// No separator follows the final name.
			if (list2Index >= 0) {
				pathBuilder.append(PATH_SEGMENT_SEPARATOR);
			}
		}

		return pathBuilder.toString();
	}

	/**
	 * Lists the file names in either from near towards far or far to near.
	 * 
	 * @param file
	 * @param backwards
	 * @return
	 */
	private static List<String> getPathList(File file, boolean backwards) {
		// Empty names, such as a filesystem root, are left out.
		List<String> list = new LinkedList<String>();

		// Traverse up to the root.
		while (file != null) {
			// Append to the end when listing from near to far, otherwise prepend.
			int index = backwards ? list.size() : 0;

			String name = file.getName();

			if (!name.isEmpty()) {
				list.add(index, file.getName());
			}

			file = file.getParentFile();
		}

		return list;
	}

	/**
	 * Finds the greatest common prefix of the two files in folder level. If the
	 * target file is inside the origin file's folder, the common prefix is the
	 * folder containing the origin file. Removes the file names from the end.
	 * The comparison is performed character-by-character for URIs.
	 * 
	 * @param path1
	 * @param path2
	 * @return
	 */
	public static String getCommonPathPrefix(String path1, String path2) {
		try {
			File file1 = new File(new URI(path1));
			File file2 = new File(new URI(path2));

			path1 = file1.toURI().toString();
			path2 = file2.toURI().toString();

			String prefix = StringUtility.greatestCommonPrefix(path1, path2);

			// If the match does not match complete folders then remove all parts not in folder level.
			if (!prefix.endsWith(PATH_SEGMENT_SEPARATOR)) {
				int endIndex = prefix.lastIndexOf(PATH_SEGMENT_SEPARATOR);
				prefix = prefix.substring(0, endIndex);
			}

			return prefix;
		} catch (Exception e) {
			// Invalid URIs and non-file URIs surface as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
