// Stand-in for the Wi-Fi cable device, which can't be had here: a plain TCP server on
// 127.0.0.1, port 102. It keeps a Wi-Fi name and password, reads commands framed *...*,
// applies *A<name>* and *B<pass>*, and answers each command with its current values.
// Start it alone with: java stubs/WifiCableDevice.java
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WifiCableDevice implements AutoCloseable {
    public volatile String name = "";
    public volatile String pass = "";
    private final ServerSocket server;

    public WifiCableDevice() throws IOException {
        server = new ServerSocket(102, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptLinks).start();
    }

    private void acceptLinks() {
        try {
            while (true) {
                Socket link = server.accept();
                new Thread(() -> serve(link)).start();
            }
        } catch (IOException closed) {
        }
    }

    // the link stays open after an answer: the app closes it
    private void serve(Socket link) {
        try (Socket s = link) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream frame = null;
            for (int c; (c = in.read()) != -1; ) {
                if (c != '*') {
                    if (frame != null) frame.write(c);
                } else if (frame == null) {
                    frame = new ByteArrayOutputStream();
                } else {
                    out.write(apply(frame.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
                    frame = null;
                }
            }
        } catch (IOException linkLost) {
        }
    }

    private String apply(String command) {
        if (command.startsWith("A")) name = command.substring(1);
        if (command.startsWith("B")) pass = command.substring(1);
        return "*A" + name + "*B" + pass + "*";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        new WifiCableDevice();
        System.out.println("Wi-Fi cable stand-in listening on 127.0.0.1:102");
    }
}
