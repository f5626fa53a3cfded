/*
 * Exposes a Guice-built Shell as a Spring bean, using the injector inherited from
 * GuiceSpringConfigure, so Guice supplies its IDataSource.
 */
package cool.taomu.box.jsch;

import cool.taomu.box.spring.GuiceSpringConfigure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

public class ShellSpringConfigure extends GuiceSpringConfigure{
    private final static Logger LOG = LoggerFactory.getLogger(ShellSpringConfigure.class);

    @Bean
    public Shell shell() {
    	LOG.info("获取shell");
    	return injector.getInstance(Shell.class);
    }
}
