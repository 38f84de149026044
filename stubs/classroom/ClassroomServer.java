package classroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the classroom server, which cannot be had here: its HTTP API, its WebSocket
 * messages, the live config and the update file, on one loopback port, read from a data folder,
 * with all state in memory. The README gives its settings, data folder and messages.
 */
public class ClassroomServer extends NanoWSD {
    private final File data;
    private final JsonObject settings;
    private final Map<String, Room> rooms = new HashMap<>();

    public ClassroomServer(int port, File data) throws IOException {
        super("127.0.0.1", port);
        this.data = data;
        File file = new File(data, "settings.json");
        settings = file.exists()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
    }

    /** Settings: -Dclassroom.port (8086) and -Dclassroom.data (stubs/classroom-data). */
    public static void main(String[] args) throws IOException {
        ClassroomServer server = new ClassroomServer(Integer.getInteger("classroom.port", 8086),
                new File(System.getProperty("classroom.data", "stubs/classroom-data")));
        server.start(0, false);
        System.out.println("classroom server on http://127.0.0.1:" + server.getListeningPort());
    }

    private String base() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    private synchronized Room room(String name) {
        Room room = rooms.get(name);
        if (room == null) {
            room = new Room();
            rooms.put(name, room);
        }
        return room;
    }

    private static Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
    }

    private static JsonObject withBody(JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.add("body", body);
        return reply;
    }

    private JsonObject setting(String name) {
        return settings.has(name) ? settings.getAsJsonObject(name) : new JsonObject();
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> query = session.getParms();
        if (uri.startsWith("/api")) {
            return api(query.get("action"), query);
        } else if (uri.equals("/index.php") && "/live/index/getrtmpconfig.html".equals(query.get("s"))) {
            return json(setting("live"));
        } else if (uri.equals("/update.json")) {
            return json(setting("update"));
        } else if (uri.startsWith("/data/") && !uri.contains("..")) {
            File file = new File(data, uri.substring("/data/".length()));
            if (file.isFile()) {
                try {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
                }
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }

    private Response api(String action, Map<String, String> query) {
        String name = query.get("room");
        Room room = room(String.valueOf(name));
        JsonArray list = new JsonArray();
        switch (String.valueOf(action)) {
            case "getroom": {
                JsonObject rooms = setting("rooms");
                return json(withBody(rooms.has(name) ? rooms.get(name) : new JsonObject()));
            }
            case "getsharefile":
                for (File file : files(new File(data, name + "/files"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", file.getName());
                    item.addProperty("url", base() + "/data/" + name + "/files/" + file.getName());
                    list.add(item);
                }
                return json(withBody(list));
            case "getflexpaper":
                for (File group : files(new File(data, name + "/flexpaper"))) {
                    for (File doc : files(group)) {
                        if (!doc.isFile()) {
                            continue;
                        }
                        String url = base() + "/data/" + name + "/flexpaper/" + group.getName() + "/" + doc.getName();
                        JsonObject item = new JsonObject();
                        item.addProperty("url", url);
                        synchronized (room) {
                            item.addProperty("page", String.valueOf(room.pages.containsKey(url) ? room.pages.get(url) : 1));
                            item.addProperty("status", url.equals(room.document) ? "1" : "0");
                        }
                        list.add(item);
                    }
                }
                return json(withBody(list));
            case "getwhiteboard":
                synchronized (room) {
                    for (JsonObject message : room.board) {
                        if (onPage(message, query.get("flexpaper"), query.get("page"))) {
                            JsonObject item = new JsonObject();
                            item.addProperty("message", message.toString());
                            list.add(item);
                        }
                    }
                }
                return json(withBody(list));
            default:
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "unknown action");
        }
    }

    private static List<File> files(File dir) {
        List<File> list = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                list.add(child);
            }
        }
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static boolean onPage(JsonObject message, String flexpaper, String page) {
        return text(message, "flexpaper").equals(flexpaper) && text(message, "page").equals(page);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Client(handshake);
    }

    private static class Room {
        final List<Client> clients = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> board = new ArrayList<>();
        final Map<String, Integer> pages = new HashMap<>();
        String document;
    }

    private class Client extends WebSocket {
        private JsonObject user = new JsonObject();
        private final Room room;

        /** Joins the user to its room before the handshake is answered, so that nothing sent to the room after it is missed. */
        Client(IHTTPSession handshake) {
            super(handshake);
            String request = handshake.getParms().get("request");
            if (request != null) {
                user = JsonParser.parseString(request).getAsJsonObject();
            }
            room = room(text(user, "room"));
            synchronized (room) {
                room.clients.add(this);
            }
        }

        private String id() {
            return text(user, "id");
        }

        private JsonObject fieldsMessage(String keys, String values) {
            JsonObject message = new JsonObject();
            message.addProperty("action", "changeuserfields");
            message.addProperty("keys", keys);
            message.addProperty("values", values);
            for (String key : new String[]{"id", "username", "role", "room"}) {
                message.addProperty(key, text(user, key));
            }
            return message;
        }

        private void sendText(Object message) {
            try {
                send(message.toString());
            } catch (IOException | RuntimeException e) {
                // A client that has gone, or whose handshake is not answered yet, misses the message.
            }
        }

        private void toRoom(Object message) {
            List<Client> clients;
            synchronized (room) {
                clients = new ArrayList<>(room.clients);
            }
            for (Client client : clients) {
                client.sendText(message);
            }
        }

        @Override
        protected void onOpen() {
            List<Client> others;
            synchronized (room) {
                others = new ArrayList<>(room.clients);
            }
            for (Client other : others) {
                if (other != this && text(other.user, "video").equals("on")) {
                    sendText(other.fieldsMessage("video,mic", "on," + text(other.user, "mic")));
                }
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            JsonObject message = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
            switch (text(message, "action")) {
                case "public_msg": {
                    synchronized (room) {
                        room.messages.add(message);
                    }
                    JsonArray one = new JsonArray();
                    one.add(message);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("action", "public_msg");
                    reply.addProperty("data", one.toString());
                    toRoom(reply);
                    break;
                }
                case "chathistory": {
                    JsonArray all = new JsonArray();
                    synchronized (room) {
                        // Newest first: the room adds a history's items from its last to its first.
                        for (int i = room.messages.size() - 1; i >= 0; i--) {
                            all.add(room.messages.get(i));
                        }
                    }
                    JsonObject reply = new JsonObject();
                    reply.addProperty("action", "chathistory");
                    reply.addProperty("data", all.toString());
                    sendText(reply);
                    break;
                }
                case "broadcast":
                    keepBoard(message);
                    toRoom(message);
                    break;
                case "changeuserfields": {
                    String[] keys = text(message, "keys").split(",");
                    String[] values = text(message, "values").split(",");
                    List<Client> clients;
                    synchronized (room) {
                        clients = new ArrayList<>(room.clients);
                    }
                    for (Client client : clients) {
                        if (!client.id().equals(text(message, "id"))) {
                            continue;
                        }
                        for (int i = 0; i < keys.length && i < values.length; i++) {
                            client.user.addProperty(keys[i], values[i]);
                        }
                    }
                    toRoom(message);
                    break;
                }
                default:
                    break;
            }
        }

        /** Keeps the room's whiteboard: its objects per document and page, and the document shown. */
        private void keepBoard(JsonObject message) {
            String type = text(message, "type");
            synchronized (room) {
                switch (type) {
                    case "whiteboardpage":
                    case "showflexpaper":
                        room.document = text(message, "flexpaper");
                        room.pages.put(room.document, type.equals("showflexpaper") ? 1 : Integer.parseInt(text(message, "page")));
                        break;
                    case "whiteboardremove": {
                        List<String> ids = java.util.Arrays.asList(text(message, "list").split(","));
                        room.board.removeIf(stored -> ids.contains(text(stored, "id")));
                        break;
                    }
                    case "whiteboardclear":
                        for (Iterator<JsonObject> it = room.board.iterator(); it.hasNext(); ) {
                            if (onPage(it.next(), text(message, "flexpaper"), text(message, "page"))) {
                                it.remove();
                            }
                        }
                        break;
                    default:
                        if (type.startsWith("whiteboard")) {
                            room.board.add(message);
                        }
                        break;
                }
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (room) {
                if (!room.clients.remove(this)) {
                    return;
                }
            }
            user.addProperty("video", "off");
            user.addProperty("mic", "off");
            toRoom(fieldsMessage("video,mic", "off,off"));
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            onClose(null, exception.getMessage(), true);
        }
    }
}
