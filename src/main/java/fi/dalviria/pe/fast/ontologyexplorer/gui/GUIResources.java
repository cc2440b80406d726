/*
 * Loads five icons from /img resources once, when the class is initialized, and keeps them in
 * constants for the editor's views and dialogs.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import javax.swing.Icon;

/**
 * Icons shared by the views and dialogs of the ontology editor.
 */
public class GUIResources {

	/**
	 * Each icon is resolved relative to GUIResources through ObjectUtility.createImageIcon.
	 */
	public static final Icon SAVE_ICON = ObjectUtility.createImageIcon("/img/save_icon.png", GUIResources.class);

	public static final Icon PROPERTY_ICON = ObjectUtility.createImageIcon("/img/property_icon.png", GUIResources.class);

	public static final Icon INDIVIDUAL_ICON = ObjectUtility.createImageIcon("/img/individual_icon.png", GUIResources.class);

	public static final Icon CLASS_ICON = ObjectUtility.createImageIcon("/img/class_icon.png", GUIResources.class);

	public static final Icon BUILTIN_ICON = ObjectUtility.createImageIcon("/img/builtin_icon.png", GUIResources.class);
}
