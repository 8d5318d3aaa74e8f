package com.dorvarel.quranworldwide;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a stream for its ICY metadata: the icy-name header is the title, and the first StreamTitle
 * of the metadata block that follows the first icy-metaint bytes of audio is the shoutcast text
 */
public class RemoteInfoTask extends AudioLoadTask<String>
{
    public RemoteInfoTask(TrackInfoCallback callback)
    {
        super(callback);
    }

//------------------------------------------------------------------------------
//  Method:     doInBackground
/// @brief      Connects to the stream and reads its name and first stream title
//------------------------------------------------------------------------------
    @Override
    protected String[] doInBackground(String... uris)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(uris[0]).openConnection();

            try {
                connection.setRequestProperty("Icy-MetaData", "1");
                String name = connection.getHeaderField("icy-name");
                int interval = connection.getHeaderFieldInt("icy-metaint", 0);
                String streamTitle = null;

                if (interval > 0) {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));

                    // The audio before the block is skipped; the block's length byte counts
                    // 16-byte units, and its text reads StreamTitle='...';StreamUrl='...';
                    in.readFully(new byte[interval]);
                    byte[] block = new byte[in.readUnsignedByte() * 16];

                    in.readFully(block);
                    String text = new String(block, "UTF-8");
                    int start = text.indexOf("StreamTitle='");
                    int end = text.indexOf("';", start + 13);

                    if (start >= 0 && end >= 0)
                        streamTitle = text.substring(start + 13, end);
                }
                return new String[] { name, null, null, null, streamTitle };
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The stream cannot be reached
            return null;
        }
    }
}
