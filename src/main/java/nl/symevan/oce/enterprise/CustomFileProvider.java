/*
 * Subclass of FileProvider that adds nothing but its own class.
 */
package nl.symevan.oce.enterprise;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
