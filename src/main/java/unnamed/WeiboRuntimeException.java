/*
 * Unchecked platform runtime exception that carries only the given message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class WeiboRuntimeException extends AndroidRuntimeException
{
    public WeiboRuntimeException(String name)
    {
        super(name);
    }
}
