package gov.va.med.via.rpc;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates rawResponse line by line, splitting on "\r\n". There is no reset, so an instance can be
 * iterated only once.
 */
public class VistaResponse implements Iterator<String>
{
    private String rawResponse;

    public VistaResponse(String rawResponse)
    {
        this.rawResponse = rawResponse;
    }


    public String getRawResponse()
    {
        return rawResponse;
    }

    /**
     * Split off the pieces based on the vista standard delimiter
     * Returns an array of size 1 if the delimitre is not found
     * @return the pieces of the raw response
     */
    public String[] getArrayOfPieces()
    {
        return getArrayOfPieces("^");
    }
    
    /**
     * Split off the pieces based on the given delimiter
     * Returns an array of size 1 if the delimitre is not found
     * @return the pieces of the raw response
     */
    public String[] getArrayOfPieces(String delimiter)
    {
        return RPCStringUtils.split(this.rawResponse,delimiter);
    }
    
    
    /**
     * Get the ith piece
     * 
     * @param i - the int offset (base one) of the list
     * @return the requested piece
     */
    public String getPiece(int i)
    {
        return RPCStringUtils.piece(this.rawResponse,"^",i);
    }
    
    /**
     * Get the ith piece
     * 
     * @param delimiter - the desired delimiter (not vista standard)
     * @param i - the int offset (base one) of the list
     * @return the requested piece
     */
    public String getPiece(String delimiter,int i)
    {
        return RPCStringUtils.piece(this.rawResponse,delimiter,i);
    }

    @Override
    public String toString()
    {
        return rawResponse;
    }



    /**
     * -1 means iteration hasn't started. Otherwise this is the index just past the last consumed
     * "\r\n", or the length once the final line is returned.
     */
    private int nextLoc = -1;

    @Override
    public boolean hasNext()
    {
        // An empty response yields no lines. A null rawResponse throws NullPointerException.
        if (rawResponse.length() > 0)
        {
            if (nextLoc < 0)
            {
                return true;
            }
            else if (rawResponse.indexOf("\r\n", nextLoc) > nextLoc)
            {
                return true;
            }
            else if (rawResponse.length() > nextLoc)
            {
                // Text after the last "\r\n" still counts as a line. A response ending in "\r\n"
                // gives no empty final line: "a\r\nb\r\n" yields "a" then "b".
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    @Override
    public String next()
    {
        String result = null;
        int temp = 0;

        if (nextLoc < 0)
        {
            temp = rawResponse.indexOf("\r\n");
            if (temp == -1)
            {
                // single-line response
                nextLoc = rawResponse.length();
                return rawResponse;
            }
            // Skips the two delimiter characters so the next line starts clean.
            nextLoc = temp + 2;
            return rawResponse.substring(0, temp);
        }
        else if (nextLoc < rawResponse.length())
        {
            temp = rawResponse.indexOf("\r\n", nextLoc);
            if (temp == -1)
            {
                result = rawResponse.substring(nextLoc);
                nextLoc = rawResponse.length();
                return result;
            }
            else
            {
                result = rawResponse.substring(nextLoc, temp);
                nextLoc = temp + 2;;
                return result;
            }
        }
        else
        {
            throw new NoSuchElementException("Iteration has no more elements");
        }
    }
    
    
    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("Not supported.");
    }

}
