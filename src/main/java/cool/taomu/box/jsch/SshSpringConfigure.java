/*
 * Exposes a Guice-built Ssh as a Spring bean, using the injector inherited from
 * GuiceSpringConfigure, so Guice supplies its IDataSource.
 */
package cool.taomu.box.jsch;

import cool.taomu.box.spring.GuiceSpringConfigure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

public class SshSpringConfigure extends GuiceSpringConfigure{
    private final static Logger LOG = LoggerFactory.getLogger(SshSpringConfigure.class);

    @Bean
    public Ssh ssh() {
    	LOG.info("获取ssh");
    	return injector.getInstance(Ssh.class);
    }
}
