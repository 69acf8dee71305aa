// Host example: the host's HTTP side (see HostExample). Web resources and managed resources answer at their own
// paths, PlexusResources at /service/local plus their URI, as the host's REST bridge hands requests to them.
package com.telralix.nexus.bootstrap.example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.inject.Key;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.sisu.inject.BeanLocator;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.InputRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.nexus.web.BaseUrlHolder;
import org.sonatype.nexus.web.WebResource;
import org.sonatype.nexus.web.WebResourceBundle;
import org.sonatype.plexus.rest.resource.ManagedPlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

class HostServlet
    extends HttpServlet
{
  private static final String SERVICE_PATH = "/service/local";

  private final BeanLocator locator;

  private final Context context = new Context();

  HostServlet(final BeanLocator locator) {
    this.locator = locator;
    context.getAttributes().put("plexus.xstream.json", new XStream(new JsonHierarchicalStreamDriver()));
  }

  @Override
  protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
    final String path = req.getRequestURI().substring(req.getContextPath().length());
    final String root = req.getRequestURL().substring(0, req.getRequestURL().length() - path.length());
    BaseUrlHolder.set(root);
    try {
      for (WebResourceBundle bundle : beans(WebResourceBundle.class)) {
        for (WebResource resource : bundle.getResources()) {
          if (resource.getPath().equals(path)) {
            serve(resource, resp);
            return;
          }
        }
      }
      PlexusResource resource = null;
      String resourcePath = null;
      for (ManagedPlexusResource managed : beans(ManagedPlexusResource.class)) {
        if (managed.getResourceUri().equals(path)) {
          resource = managed;
          resourcePath = path;
        }
      }
      if (resource == null) {
        // the longest resource URI that the path starts with
        for (PlexusResource candidate : beans(PlexusResource.class)) {
          final String uri = SERVICE_PATH + candidate.getResourceUri();
          if ((path.equals(uri) || path.startsWith(uri + "/"))
              && (resourcePath == null || uri.length() > resourcePath.length())) {
            resource = candidate;
            resourcePath = uri;
          }
        }
      }
      if (resource == null) {
        resp.sendError(404);
        return;
      }
      handle(resource, new Reference(req.getContextPath() + resourcePath,
          req.getRequestURI() + (req.getQueryString() != null ? "?" + req.getQueryString() : "")), root, req, resp);
    }
    catch (FileUploadException e) {
      resp.sendError(400, e.getMessage());
    }
    finally {
      BaseUrlHolder.unset();
    }
  }

  private <T> List<T> beans(final Class<T> type) {
    final List<T> beans = new ArrayList<T>();
    locator.locate(Key.get(type)).forEach(entry -> beans.add(entry.getValue()));
    return beans;
  }

  private void serve(final WebResource resource, final HttpServletResponse resp) throws IOException {
    final WebResource prepared =
        resource instanceof WebResource.Prepareable ? ((WebResource.Prepareable) resource).prepare() : resource;
    resp.setContentType(prepared.getContentType());
    resp.setContentLengthLong(prepared.getSize());
    try (InputStream in = prepared.getInputStream()) {
      in.transferTo(resp.getOutputStream());
    }
  }

  private void handle(final PlexusResource resource, final Reference resourceRef, final String root,
                      final HttpServletRequest req, final HttpServletResponse resp)
      throws IOException, FileUploadException
  {
    final List<FileItem> files = new ArrayList<FileItem>();
    Representation entity = null;
    if ("POST".equals(req.getMethod())) {
      final DiskFileItemFactory factory = new DiskFileItemFactory();
      final String type = req.getContentType() != null ? req.getContentType() : "application/octet-stream";
      if (ServletFileUpload.isMultipartContent(req)) {
        for (FileItem item : new ServletFileUpload(factory).parseRequest(req)) {
          if (!item.isFormField()) {
            files.add(item);
          }
        }
        entity = new InputRepresentation(InputStream.nullInputStream(), MediaType.valueOf(type));
      }
      else {
        // a plain body is the one file, and stays readable as the request's entity
        final byte[] body = req.getInputStream().readAllBytes();
        final FileItem item = factory.createItem("file", type, false, "upload");
        try (OutputStream out = item.getOutputStream()) {
          out.write(body);
        }
        files.add(item);
        entity = new InputRepresentation(new ByteArrayInputStream(body), MediaType.valueOf(type));
      }
    }
    final Request request = new Request(new Reference(root, root), resourceRef, entity);
    final Response response = new Response();
    final Variant variant = variant(resource.getVariants(), req.getHeader("Accept"));
    Object result;
    try {
      switch (req.getMethod()) {
        case "GET":
          result = resource.get(context, request, response, variant);
          break;
        case "POST":
          // Only GET, POST and DELETE are handled here, so PUT answers 405, although
          // PlexusResource also has a put method that the host's bridge calls.
          result = resource.upload(context, request, response, files);
          break;
        case "DELETE":
          resource.delete(context, request, response);
          result = null;
          break;
        default:
          throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, null, null);
      }
    }
    catch (ResourceException e) {
      response.setStatus(e.getStatus());
      final Object resultObject = e instanceof PlexusResourceException
          ? ((PlexusResourceException) e).getResultObject() : null;
      result = resultObject != null ? resultObject : e.getMessage();
    }
    write(resource, variant, response.getStatus().getCode(), result, resp);
  }

  /**
   * Picks the first variant whose media type name appears anywhere in the Accept header, ignoring
   * quality values and wildcards, unlike Restlet's content negotiation, which weighs them; with no
   * match it falls back to the first variant, or XML when the resource lists none.
   */
  private static Variant variant(final List<Variant> variants, final String accept) {
    for (Variant variant : variants) {
      if (accept != null && accept.contains(variant.getMediaType().getName())) {
        return variant;
      }
    }
    return variants.isEmpty() ? new Variant(MediaType.APPLICATION_XML) : variants.get(0);
  }

  private static void write(final PlexusResource resource, final Variant variant, final int status,
                            final Object result, final HttpServletResponse resp)
      throws IOException
  {
    resp.setCharacterEncoding("UTF-8");
    if (result == null) {
      resp.setStatus(status == 200 ? 204 : status);
      return;
    }
    resp.setStatus(status);
    if (result instanceof Representation) {
      final Representation representation = (Representation) result;
      resp.setContentType(representation.getMediaType().getName());
      if (representation.isDownloadable()) {
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + representation.getDownloadName() + "\"");
      }
      try (InputStream in = representation.getStream()) {
        in.transferTo(resp.getOutputStream());
      }
    }
    else if (result instanceof String) {
      resp.setContentType(variant.getMediaType().getName());
      resp.getWriter().write((String) result);
    }
    else {
      final boolean json = MediaType.APPLICATION_JSON.equals(variant.getMediaType());
      final XStream xstream = json ? new XStream(new JsonHierarchicalStreamDriver()) : new XStream();
      resource.configureXStream(xstream);
      resp.setContentType(json ? "application/json" : "application/xml");
      xstream.toXML(result, resp.getWriter());
    }
  }
}
