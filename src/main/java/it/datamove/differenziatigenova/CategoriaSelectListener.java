/*
 * Callback through which a chosen news category reaches a listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.objects.NewsCategory;

public interface CategoriaSelectListener {
    void onCategoriaChange(NewsCategory item);
}
