/*
 * Keeps three public listener slots, one per callback interface, in one shared instance that
 * getInstance creates on first call and reuses afterwards.
 */
package com.lge.refsvc.item;

public class CPageCreator {
    public String                    TAG                         = this.getClass().getName();

    public interface IPageNextListener
    {
        public void moveNextPage( int moveType, CEdge edge, CSvcUsageData usageData );
    }

    public interface IReceivedInput
    {
        public void receivedInput( String inputText );
    }

    public interface IRequestExternalData
    {
        public void requestExternalData( String params );
    }

    /**
     * Each slot starts null and is set by outside code, so callers must check it before invoking.
     */
    public IPageNextListener             NextPageListener            = null;
    public IReceivedInput                ReceivedDataListener        = null;
    public IRequestExternalData          RequestExtDataListener      = null;

    public static CPageCreator getInstance()
    {
        if( insPageCreatorInstance == null )
        {
            insPageCreatorInstance = new CPageCreator();
        }

        return insPageCreatorInstance;
    }

    public static CPageCreator insPageCreatorInstance;
}
