package fi.dalviria.pe.fast.orchestrationtools.utilities.file;

import java.io.File;

/**
 * Deletes a directory tree (for example a temporary working directory) when the JVM exits.
 */
public class FileTreeEraser implements Runnable {

    private final File root;

    private FileTreeEraser(File root) {
        this.root = root;
    }

    /**
     * Registers a shutdown hook that deletes <code>root</code> and everything below it.
     *
     * @param root the file or directory to delete at exit
     */
    public static void addShutdownHook(File root) {
        Runtime.getRuntime().addShutdownHook(new Thread(new FileTreeEraser(root), "FileTreeEraser"));
    }

    @Override
    public void run() {
        delete(root);
    }

    /**
     * Children are deleted before their parent because File.delete fails on a directory that still
     * has entries. A failed delete returns false, is ignored, and the walk goes on with the rest
     * of the tree.
     */
    private static void delete(File file) {
        // listFiles returns null for a plain file or a directory that cannot be read, which ends
        // the recursion at that node.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

}
