package ralberen.model;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and the files with one extension.
 */
public class ExtensionFileFilter extends FileFilter {

    private String extension;
    private String description;

    /**
     * Constructs an ExtensionFileFilter
     * @param extension the file extension, without the dot
     * @param description the text the file chooser shows for this filter
     */
    public ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().endsWith("." + extension);
    }

    public String getDescription() {
        return description;
    }
}
