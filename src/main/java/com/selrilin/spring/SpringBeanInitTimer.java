package com.selrilin.spring;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Used to get the time it takes to initialize a Spring Bean.
 */
public class SpringBeanInitTimer  implements BeanNameAware, BeanPostProcessor {
	private String timerBeanName; 
    /**
     * Keyed by bean name. An entry stays after reporting, and a later bean with the same name
     * overwrites its start time.
     */
    private Map<String, Long> startTimesMap = null;
    /**
     * In milliseconds. The default of 0 prints every bean.
     */
    private long minTimeToShow = 0L;

    /**
     * Construct an instance of the class.
     */
	public SpringBeanInitTimer() {
        startTimesMap = new HashMap<String, Long>();
	}
	
	/**
	 * @see BeanNameAware#setBeanName(String)
	 */
	public void setBeanName(String beanName) {
		timerBeanName = beanName;
	}

	/**
	 * The bean name
	 * @return The bean name
	 */
	public String getBeanName() 
	{ 
	    return timerBeanName; 
	}

	/**
	 * Set minimium time to show.
	 * @param minTime - Minimum time
	 */
    public void setMinTimeToShow(long minTime) { minTimeToShow = minTime; }
    
    /**
     * Minimum time to show
     * @return Minimum time shown
     */
    public long getMinTimeToShow() { return minTimeToShow; }

    /**
     * Handler called when bean is initialized, called before bean initialization.
     * @see BeanPostProcessor#postProcessBeforeInitialization(Object,String)  
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException
    {
        // Timing starts before the bean's init callbacks run. The bean is returned unchanged so
        // the container keeps using it.
        startTimesMap.put(beanName, System.currentTimeMillis());
        return bean;
    }

    /**
     * Get the Spring Bean initialization time and print it out.
     * 
     * @param bean - Bean object.
     * @param beanName - The name of the bean in the Spring Container.
     * @param delta - The amount of time it took to initialize the bean.
     */
    protected void handleInit(Object bean, String beanName, long delta) {
        // Inclusive. With minTimeToShow 100, a bean that took exactly 100 ms is printed.
        if (delta >= minTimeToShow) {
            System.out.println(Thread.currentThread().getName() + ": " +
            		timerBeanName + "(" + this.getClass().getName() + ")" +
            		": Bean " + beanName +
                    " init time: " + delta + "ms");
        }
    }

    /**
     * Reports the bean's initialization time, called after bean initialization.
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException
    {
        Long startT = startTimesMap.get(beanName);

        // No start time was recorded under this name, so no duration can be computed. The bean is
        // still returned.
        if (startT == null) {
            System.out.println(Thread.currentThread().getName() + ": " +
            		timerBeanName + "(" +
            		this.getClass().getName() + ")" +
            		": Unknown Bean " + beanName);
        } else {
            // Wall-clock difference: a start of 1000 and now 1250 gives 250 ms.
            long delta = System.currentTimeMillis() - startT;
            handleInit(bean, beanName, delta);
        }

        return bean;
    }
	
}
