package no.dravivio.im.common;

public class MstVidList extends ByteArray
{
    private static final long serialVersionUID = 6821107523824254639L;

    private static final int[] BIT_MASKS = new int[] {1, 2, 4, 8, 16, 32, 64, 128};

    private transient String strVal = null;


    public MstVidList()
    {
        this("");
    }

    public MstVidList(byte[] bytes)
    {
        super(bytes);
    }

    public MstVidList(String s)
    {
        super(s);
    }


    @Override
    public void setValue(String s)
    {
        strVal = null;
        super.setValue(s);
    }

    @Override
    protected boolean validate(String s)
    {
        return true;
    }

    /**
     * Convert the comma separated allowed VID string to a byte array
     */
    @Override
    protected byte[] map(String s)
    {
        byte[] rc = new byte[512];
        String[] on_comma = s.split(",");
        for ( String str : on_comma )
        {
            //-----We have string of type 4-6
            if(str.length() > 0)
            {
                String[] on_dash = str.split("-");
                if( on_dash.length == 1 )
                {
                    setBit(rc, Integer.valueOf(on_dash[0].trim()), -1);
                } else {
                    if(on_dash[0].trim().length() > 0 && on_dash[1].trim().length() > 0)
                    {
                        setBit(rc, Integer.valueOf(on_dash[0].trim()), Integer.valueOf(on_dash[1].trim()));
                    }
                }
            }
        }
        return rc;
    }

    private void setBit(
            byte[] b,
            int start,
            int end)
    {
        if ( end == -1 )
            end = start;

        for ( int i=start; i<=end; i++ )
        {
            /*
             * A bit for each VID, so each value needs to go through
             * some math. Course the mask value is either 128, 64,
             * 32, 16, 8, 4, 2, 1.
             */
            int pos = (i-1)/8;
            int val = (i-1)%8;
            int mask = 1<<val;
            if( pos < b.length )
            {
                b[pos] |= mask;
            }
        }
    }


    @Override
    public String toString()
    {
        /*
         * Lazy init of the string value; it is only built when toString() is called.
         */
        if ( strVal == null )
        {
            /*
             * Many of the allowed VIDs are probably in sequence
             * so make the string more readable than just returning
             * a N-1 long string of comma separated VIDs.
             */
            StringBuilder bf = new StringBuilder();
            byte[] input_data = byteValue(); //shortcut
            int start_vid = -1;
            int end_vid = -1;
            for ( int i=0; i<input_data.length; i++ )
            {
                for ( int j=0; j<BIT_MASKS.length; j++ )
                {
                    if ( ( input_data[i] & BIT_MASKS[j]) != 0 )
                    {
                        int vid = (i*8)+(j+1);
                        if ( start_vid == -1 )
                            start_vid = vid;

                        end_vid = vid;
                    }
                    else if ( start_vid != -1 )
                    {
                        appendVids(bf, start_vid, end_vid);
                        start_vid = -1;
                        end_vid = -1;
                    }
                }
            }
            if ( start_vid != -1 )
                appendVids(bf, start_vid, end_vid);

            if ( bf.length() == 0 )
                bf.append("- no members -");
            strVal = bf.toString();
        }
        return strVal;
    }

    private void appendVids(
            StringBuilder builder,
            int start,
            int end)
    {
        if ( builder.length() > 0 )
            builder.append(",");

        if ( start == end )
            builder.append(start);
        else if ( start+1 == end )
            builder.append(start).append(",").append(end);
        else
            builder.append(start).append("-").append(end);
    }
}
