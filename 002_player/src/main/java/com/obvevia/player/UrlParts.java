package com.obvevia.player;

/** Used to Split a HTTP URL into its components. */
public final class UrlParts
{
    int port;
    String host, path;
    
    public UrlParts(String url)
    {
        String trimmedUrl = url.trim();
        if (trimmedUrl.startsWith("http://"))
        {
            trimmedUrl = trimmedUrl.substring(7);
        }

        // The first colon is taken as the port separator when it comes before the first slash; a
        // colon inside the path is part of the path.
        int colonIdx = trimmedUrl.indexOf(':');
        int slashIdx = trimmedUrl.indexOf('/');

        if (colonIdx == -1 || (slashIdx != -1 && colonIdx > slashIdx))
        {
            // Port defaults to 80 and path to "/" when absent.
            this.port = 80;
            if (slashIdx == -1)
            {
                this.path = "/";
                this.host = trimmedUrl;
            }
            else
            {
                this.path = trimmedUrl.substring(slashIdx);
                this.host = trimmedUrl.substring(0, slashIdx);
            }
        }
        else
        {
            this.host = trimmedUrl.substring(0, colonIdx);
            if (slashIdx == -1)
            {
                // A non-numeric port throws NumberFormatException.
                this.port = Integer.parseInt(trimmedUrl.substring(colonIdx+1));
                this.path = "/";
            }
            else
            {
                this.port = Integer.parseInt(trimmedUrl.substring(colonIdx+1,
                            slashIdx));

                this.path = trimmedUrl.substring(slashIdx);
            }
        }

    }
}
