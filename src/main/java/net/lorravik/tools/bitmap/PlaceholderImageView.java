/*
 * Builds an ImageView that shows a bitmap decoded from an embedded Base64 string, falling back to
 * a system close icon when decoding fails. Center-crop scaling is applied in every case that does
 * not throw.
 */
package net.lorravik.tools.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.Objects;

import net.lorravik.tools.codec.Base64Codec;
import net.lorravik.tools.core.common.log.Logger;

public class PlaceholderImageView extends ImageView
{

    public PlaceholderImageView(Context mContext)
    {
        super(mContext);
        try
        {
            byte bytes[] = Base64Codec.decode("");
            // requireNonNull turns a null decode result into an exception, so undecodable data
            // takes the same fallback path.
            setImageBitmap(Objects.requireNonNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        } catch (Throwable throwable)
        {
            try
            {
                Logger.logError(throwable);
                // Fall back to a system drawable when the embedded image cannot be decoded
                try
                {
                    setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                } catch (Throwable resourceError)
                {
                    Logger.logError(resourceError);
                }
            } catch (Throwable logFailure)
            {
                // Only a throwable raised by the logging calls themselves reaches this point, and
                // it is rethrown.
                throw logFailure;
            }
        }

        setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
    }
}
