package blogserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stands in for the blog server: an XML-RPC endpoint on this machine serving the two methods
 * Kablog calls, blogger.getUsersBlogs and metaWeblog.newPost, for one account. Apache XML-RPC
 * does the protocol; posts are kept in memory and printed.
 *
 * Usage: BlogServer PORT USERNAME PASSWORD BLOGNAME...
 */
public class BlogServer
{
    final String username;
    final String password;
    final List<String> blogNames;
    public final List<Map<String, Object>> posts = new ArrayList<>();
    final WebServer web;

    public BlogServer(int port, String username, String password, List<String> blogNames)
    {
        this.username = username;
        this.password = password;
        this.blogNames = blogNames;
        web = new WebServer(port, InetAddress.getLoopbackAddress());
        web.getXmlRpcServer().setHandlerMapping(name -> handler(name));
    }

    public BlogServer start() throws Exception
    {
        web.start();
        return this;
    }

    public int getPort()
    {
        return web.getPort();
    }

    public void stop()
    {
        web.shutdown();
    }

    XmlRpcHandler handler(String name) throws XmlRpcNoSuchHandlerException
    {
        if(name.equals("blogger.getUsersBlogs"))
        {
            return request -> {
                login(request);
                List<Map<String, Object>> blogs = new ArrayList<>();
                for(int i = 0; i < blogNames.size(); i++)
                {
                    Map<String, Object> blog = new HashMap<>();
                    blog.put("blogid", String.valueOf(i + 1));
                    blog.put("blogName", blogNames.get(i));
                    blog.put("url", "http://127.0.0.1:" + getPort() + "/blog/" + (i + 1));
                    blogs.add(blog);
                }
                return blogs;
            };
        }
        if(name.equals("metaWeblog.newPost"))
        {
            return request -> {
                login(request);
                String blogId = String.valueOf(request.getParameter(0));
                int blog = 0;
                for(int i = 1; i <= blogNames.size(); i++)
                {
                    if(blogId.equals(String.valueOf(i))) blog = i;
                }
                if(blog == 0)
                {
                    throw new XmlRpcException(555, "Unknown blog id: " + blogId);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> post = new HashMap<>((Map<String, Object>)request.getParameter(3));
                post.put("blogid", blogId);
                post.put("publish", request.getParameter(4));
                synchronized(posts)
                {
                    posts.add(post);
                    post.put("postid", String.valueOf(posts.size()));
                }
                System.out.println("post " + post.get("postid") + " to " + blogNames.get(blog - 1)
                        + ": title=" + post.get("title") + " dateCreated=" + post.get("dateCreated")
                        + " publish=" + post.get("publish"));
                return post.get("postid");
            };
        }
        throw new XmlRpcNoSuchHandlerException("No such method: " + name);
    }

    /** Both methods take the username and password as their second and third parameters. */
    void login(XmlRpcRequest request) throws XmlRpcException
    {
        if(!username.equals(request.getParameter(1)) || !password.equals(request.getParameter(2)))
        {
            throw new XmlRpcException(666, "Bad username or password");
        }
    }

    public static void main(String[] args) throws Exception
    {
        List<String> blogs = new ArrayList<>();
        for(int i = 3; i < args.length; i++) blogs.add(args[i]);
        BlogServer server = new BlogServer(Integer.parseInt(args[0]), args[1], args[2], blogs).start();
        System.out.println("Blog server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
