package it.knack.network;

/**
 * Stand-in for it.knack's request callback: callers subclass it and override what they need; the
 * bodies here do nothing, so calling super is harmless.
 */
public class RunnableResponse<T>
{
    public void success(T data)
    {
    }

    public void failure(String message)
    {
    }

    public void notModified()
    {
    }
}
