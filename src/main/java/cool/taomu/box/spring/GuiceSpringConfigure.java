package cool.taomu.box.spring;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the Spring configurations that hand out Guice-built beans: the injector is made from
 * the Guice Module beans of the Spring context this is registered in.
 */
public class GuiceSpringConfigure {
	protected Injector injector;

	@Autowired
	public void setModules(List<Module> modules) {
		this.injector = Guice.createInjector(modules);
	}
}
