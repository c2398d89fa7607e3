// Stand-in for the Fire TV, a device that is not here: it speaks ADB's device side on 127.0.0.1:5555,
// accepts the public key it is sent and answers the shell lines the app sends, keeping a volume level per stream.
package firetv.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FireTvStandIn implements Runnable {
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f, WRTE = 0x45545257;
    public final ServerSocket server;
    public final String version;
    public final Map<Integer, Integer> levels = new ConcurrentHashMap<>();
    /** One line for each command carried out, as printed. */
    public final List<String> done = new CopyOnWriteArrayList<>();

    public FireTvStandIn(String version) throws IOException {
        this.version = version;
        server = new ServerSocket(5555, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        new FireTvStandIn(args.length > 0 ? args[0] : "7.1.2").run();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            // the server socket was closed
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Map<Integer, StringBuilder> streams = new HashMap<>(); // by device id: input not yet ended by a newline
            byte[] token = new byte[20];
            new SecureRandom().nextBytes(token);
            while (true) {
                byte[] header = new byte[24];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                // The magic field is never checked here. adbd drops a header whose magic is not
                // the command's complement.
                int command = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt();
                byte[] data = new byte[h.getInt()];
                in.readFully(data);
                String text = new String(data, StandardCharsets.UTF_8);
                if (command == CNXN || command == AUTH && arg0 == 2) {
                    // it knows no key, so a signature gets another token
                    send(out, AUTH, 1, 0, token);
                } else if (command == AUTH && arg0 == 3) {
                    // strict: a key with line breaks throws and ends the connection
                    Base64.getDecoder().decode(text.split("[ \0]")[0]);
                    send(out, CNXN, 0x01000000, 4096, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == OPEN) {
                    // a device takes a moment to start the shell; adblib's open() misses an OKAY that comes at once
                    Thread.sleep(50);
                    streams.put(streams.size() + 1, new StringBuilder());
                    send(out, OKAY, streams.size(), arg0, new byte[0]);
                } else if (command == WRTE) {
                    send(out, OKAY, arg1, arg0, new byte[0]);
                    StringBuilder pending = streams.get(arg1).append(text.replace("\0", ""));
                    for (int end; (end = pending.indexOf("\n")) >= 0; pending.delete(0, end + 1)) {
                        send(out, WRTE, arg1, arg0, shell(pending.substring(0, end).trim()));
                    }
                }
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            System.out.println("connection ended: " + e);
        }
    }

    private byte[] shell(String line) {
        String[] w = line.split(" ");
        String reply;
        if (line.equals("getprop ro.build.version.release")) {
            reply = version;
        } else if (line.matches("service call audio \\d+ i32 \\d+")) {
            reply = String.format("Result: Parcel(00000000 %08x   '........')", levels.getOrDefault(Integer.valueOf(w[5]), 7));
        } else if (line.matches("service call audio \\d+ i32 \\d+ i32 -?\\d+ i32 \\d+")) {
            levels.put(Integer.valueOf(w[5]), Integer.valueOf(w[7]));
            line = "set stream " + w[5] + " to level " + w[7] + " with call code " + w[3];
            reply = "Result: Parcel(00000000    '....')";
        } else {
            reply = "/system/bin/sh: " + w[0] + ": not found";
        }
        done.add(line);
        System.out.println(line + " -> " + reply);
        return (reply + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        out.write(ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0)
                .putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data).array());
        out.flush();
    }
}
