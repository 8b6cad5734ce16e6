package it.knack.assets;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for it.knack's asset helper: reads an asset as UTF-8 text.
 */
public class AssetsUtils
{
    public static String loadAssetTextAsString(Context context, String assetName) throws IOException
    {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
