package filters;

import com.squareup.picasso.Transformation;

/**
 * One entry of the quote designer's filter row: the label shown under the preview and the Picasso
 * transformation that applies the filter (null for the unfiltered image).
 */
public class FilterItem
{
    private final String name;
    private final Transformation transformation;

    public FilterItem(String name, Transformation transformation)
    {
        this.name = name;
        this.transformation = transformation;
    }

    public String getName()
    {
        return name;
    }

    public Transformation getTransformation()
    {
        return transformation;
    }
}
