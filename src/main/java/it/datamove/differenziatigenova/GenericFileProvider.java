/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package it.datamove.differenziatigenova;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
