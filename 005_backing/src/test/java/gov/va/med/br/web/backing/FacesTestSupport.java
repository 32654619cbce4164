package gov.va.med.br.web.backing;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.va.med.br.web.filter.UserStateFilter;
import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.primefaces.PrimeFaces;

/**
 * Base of the bean tests: signs a VistA user on as the filters see it and sets up a mocked faces
 * context of a request (session, flash, request, messages), in which the beans are created as the
 * program creates them.
 */
public abstract class FacesTestSupport
{
    protected final Map<String, Object> session = new HashMap<>();
    protected final Map<String, Object> flash = new HashMap<>();
    protected final List<FacesMessage> messages = new ArrayList<>();
    protected ExternalContext external;
    protected FacesContext context;
    protected PrimeFaces primeFaces;

    /**
     * Signs the VistA user on as the filters see it, and sets up the faces context of a request.
     */
    protected void signOn(String duz, String station) throws Exception
    {
        HttpSession httpSession = WebTestSupport.session(session);
        UserTO vistaUser = new UserTO();
        vistaUser.setDUZ(duz);
        vistaUser.setSiteId(station);
        session.put(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT, vistaUser);
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getSession(false)).thenReturn(httpSession);
        FilterChain chain = mock(FilterChain.class);
        new UserStateFilter().doFilter(request, mock(HttpServletResponse.class), chain);
        verify(chain).doFilter(any(), any());

        Flash flashScope = mock(Flash.class);
        when(flashScope.get(any())).thenAnswer(a -> flash.get(a.getArgument(0)));
        when(flashScope.put(anyString(), any())).thenAnswer(a -> flash.put(a.getArgument(0), a.getArgument(1)));
        doAnswer(a -> { flash.clear(); return null; }).when(flashScope).clear();
        external = mock(ExternalContext.class);
        when(external.getSession(anyBoolean())).thenReturn(httpSession);
        when(external.getFlash()).thenReturn(flashScope);
        when(external.getRequest()).thenReturn(request);
        context = mock(FacesContext.class);
        when(context.getExternalContext()).thenReturn(external);
        doAnswer(a -> messages.add(a.getArgument(1))).when(context).addMessage(any(), any());
        WebTestSupport.setCurrent(context);
        primeFaces = mock(PrimeFaces.class);
        PrimeFaces.setCurrent(primeFaces);
    }
}
