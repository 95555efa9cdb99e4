package com.garralin.es.util;

import java.net.MalformedURLException;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

public class SmbUtil {

    /**
     * A UNC path \\host\share\dir as an SmbFile read with the given credentials; a folder gets the
     * trailing slash that listing it needs.
     */
    public static SmbFile getSmbFile(String path, String username, String password) throws MalformedURLException, CIFSException {
        CIFSContext context = SingletonContext.getInstance().withCredentials(new NtlmPasswordAuthenticator(null, username, password));
        String url = "smb:" + path.replace('\\', '/');
        SmbFile smbFile = new SmbFile(url, context);
        if (!url.endsWith("/") && smbFile.isDirectory()) {
            smbFile = new SmbFile(url + "/", context);
        }
        return smbFile;
    }
}
