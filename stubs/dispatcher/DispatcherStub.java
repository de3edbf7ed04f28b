/*
 * STAND-IN, not the real dispatcher server. A small HTTP server on a loopback port that answers
 * the MIDlet's POSTs to Dispatcher.aspx well enough for the program to run and be tested: it
 * keeps the sessions it gave in memory, lists the games of stubs/games.txt and logs each request.
 * The MIDlet reaches it through the JVM's http.proxyHost/http.proxyPort settings.
 */
package dispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import unnamed.HexCipher;

public final class DispatcherStub
{
    /** The requests taken, one line each: the method, then name=value for each parameter. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> games = new LinkedHashMap<String, String>();
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public DispatcherStub(int port, Path gamesFile) throws IOException
    {
        for (String line : Files.readAllLines(gamesFile, StandardCharsets.UTF_8))
        {
            int bar = line.indexOf('|');
            if (!line.startsWith("#") && bar > 0)
            {
                games.put(line.substring(0, bar).trim(), line.substring(bar + 1).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Dispatcher.aspx", this::handle);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Arguments: the port (8080 when left out) and the games file (stubs/games.txt). */
    public static void main(String[] args) throws IOException
    {
        DispatcherStub stub = new DispatcherStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/games.txt"));
        System.out.println("Dispatcher stand-in on 127.0.0.1:" + stub.port());
    }

    /** The body is the 36-character session id, '1' for an encrypted reply or '0', then the Basket. */
    private void handle(HttpExchange exchange) throws IOException
    {
        String reply;
        boolean encrypted = false;
        try (InputStream in = exchange.getRequestBody())
        {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            encrypted = body.length() > 36 && body.charAt(36) == '1';
            reply = answer(body.length() > 37 ? body.substring(37) : "");
        }
        catch (Exception e)
        {
            log("Unreadable request: " + e);
            reply = error("", "Bad request", "400");
        }
        byte[] bytes = (encrypted ? "<z36>" + HexCipher.encrypt(reply) + "</z36>" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private String answer(String basket) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(basket.getBytes(StandardCharsets.UTF_8)));
        Element method = (Element) doc.getElementsByTagName("Method").item(0);
        String name = method == null ? "" : method.getAttribute("Name");
        Map<String, String> params = new LinkedHashMap<String, String>();
        NodeList list = doc.getElementsByTagName("Params");
        if (list.getLength() > 0)
        {
            for (Element child = firstElement(list.item(0).getFirstChild()); child != null; child = firstElement(child.getNextSibling()))
            {
                params.put(child.getTagName(), child.getAttribute("Value"));
            }
        }
        String sid = value(doc, "SID");
        StringBuilder line = new StringBuilder(name);
        if (sid != null)
        {
            line.append(" SID=").append(sid);
        }
        for (Map.Entry<String, String> param : params.entrySet())
        {
            line.append(' ').append(param.getKey()).append('=').append(param.getValue());
        }
        log(line.toString());

        if (name.equals("CreateSession"))
        {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            return reply(name, "<SID Value=\"" + session + "\"/>");
        }
        if (!name.equals("GetGameList") && !name.equals("DownloadProccess"))
        {
            return error(name, "Unknown method " + name, "100");
        }
        if (sid == null || !sessions.contains(sid))
        {
            return error(name, "Unknown session", "101");
        }
        if (name.equals("GetGameList"))
        {
            StringBuilder gameList = new StringBuilder("<Games Value=\"" + games.size() + "\">");
            for (Map.Entry<String, String> game : games.entrySet())
            {
                gameList.append("<Game><Id Value=\"").append(escape(game.getKey())).append("\"/><Name Value=\"")
                        .append(escape(game.getValue())).append("\"/></Game>");
            }
            return reply(name, gameList.append("</Games>").toString());
        }
        if (!games.containsKey(params.get("GameId")))
        {
            return error(name, "Unknown game " + params.get("GameId"), "102");
        }
        return reply(name, "");
    }

    private static Element firstElement(org.w3c.dom.Node node)
    {
        while (node != null && !(node instanceof Element))
        {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String value(Document doc, String tag)
    {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : ((Element) list.item(0)).getAttribute("Value");
    }

    private static String reply(String method, String content)
    {
        return "<Basket><Nachos><Method Name=\"" + escape(method) + "\"><Success Value=\"1\"/>" + content
                + "</Method></Nachos></Basket>";
    }

    private static String error(String method, String message, String code)
    {
        return "<Basket><Nachos><Method Name=\"" + escape(method) + "\"><Success Value=\"0\"/><ErrorMessage Value=\""
                + escape(message) + "\"/><ErrorCode Value=\"" + code + "\"/></Method></Nachos></Basket>";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void log(String line)
    {
        log.add(line);
        System.out.println("[dispatcher] " + line);
    }
}
