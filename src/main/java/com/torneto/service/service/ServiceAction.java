/*
 * Base for an operation that reads its ServiceParam and returns a ServiceResult from doAction;
 * getServerClient looks the client up on the Service singleton at each call rather than holding
 * it.
 */
package com.torneto.service.service;

import com.torneto.service.net.ServerClient;

public abstract class ServiceAction {
    private ServiceParam serviceParam;

    public ServiceParam getServiceParam() {
        return serviceParam;
    }

    public void setServiceParam(ServiceParam serviceParam) {
        this.serviceParam = serviceParam;
    }

    public ServerClient getServerClient() {
        Service service = Service.getInstance();
        return service.getServerClient();
    }

    public abstract ServiceResult doAction();
}
