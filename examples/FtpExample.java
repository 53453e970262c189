/*
 * Command-line demo that runs one whole FTP session. The arguments are host, port, user, password
 * and a local file path. It connects, logs in and switches to binary. It then uploads the file
 * under its bare name, prints each entry of the current directory's MLSD listing, and downloads
 * the same name back to the local path plus .copy.
 */
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Uploads a file, lists the directory and downloads the file again as FILE.copy. */
public class FtpExample {
    public static void main(String[] args) throws Exception {
        // The constructor takes the port last, so args[1] is moved to the end.
        Ftp ftp = new Ftp(args[0], args[2], args[3], Integer.parseInt(args[1]));
        ftp.connect();
        ftp.login();
        ftp.setTransferMode(Ftp.BINARY);
        String name = new File(args[4]).getName();
        try (InputStream in = new FileInputStream(args[4])) {
            // Start position 0 sends no REST, -1 copies to the end of the stream, and true blocks
            // until the completion reply.
            ftp.upload(in, name, false, 0, -1, true);
        }
        for (Object entry : ftp.getMachineDirListing(null)) {
            FtpFile file = (FtpFile) entry;
            System.out.println(file.getFilename() + " " + file.getFilesize());
        }
        try (OutputStream out = new FileOutputStream(args[4] + ".copy")) {
            ftp.download(out, name, 0);
        }
        ftp.disconnect();
    }
}
