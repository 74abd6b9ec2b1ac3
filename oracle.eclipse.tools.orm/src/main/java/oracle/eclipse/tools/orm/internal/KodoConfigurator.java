/*
 * Writes Kodo settings into a project's persistence unit after the base JPAConfigurator step, and
 * removes them again on cleanup. Update waits for the JPA project to exist, sets transaction type
 * RESOURCE_LOCAL and the Kodo provider class, copies connection data from the project's connection
 * profile into five kodo.* properties, then saves. Cleanup clears the transaction type and the
 * provider and removes those five property names. Callers reach the one shared instance through
 * getInstance.
 */
package oracle.eclipse.tools.orm.internal;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jpt.core.JpaProject;
import org.eclipse.jpt.core.JptCorePlugin;
import org.eclipse.jpt.core.internal.JptCoreMessages;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.jpt.core.resource.persistence.PersistenceFactory;
import org.eclipse.jpt.core.resource.persistence.XmlPersistence;
import org.eclipse.jpt.core.resource.persistence.XmlPersistenceUnit;
import org.eclipse.jpt.core.resource.persistence.XmlPersistenceUnitTransactionType;
import org.eclipse.jpt.core.resource.persistence.XmlProperties;
import org.eclipse.jpt.core.resource.persistence.XmlProperty;
import org.eclipse.jpt.core.resource.xml.JpaXmlResource;
import org.eclipse.jpt.db.ConnectionProfile;

public class KodoConfigurator extends JPAConfigurator {
    private static final String KODO_JPA_PROVIDER="kodo.persistence.PersistenceProviderImpl";
    // transaction-type
    private static final String RESOURCE_LOCAL="RESOURCE_LOCAL";

    // properties
    private static final String TRANSACTION_MODE="kodo.TransactionMode";
    private static final String JDBC_DRIVER="kodo.ConnectionDriverName";
    private static final String CONNECTION_URL="kodo.ConnectionURL";
    private static final String JDBC_USER="kodo.ConnectionUserName";
    private static final String JDBC_PASSWORD="kodo.ConnectionPassword";

    /**
     * Cleanup removes the properties named here, which are the same five names that update writes.
     * A new property written in update must also be added here, or cleanup will leave it behind.
     */
    private static String[] KODO_PROPERTIES={TRANSACTION_MODE,JDBC_DRIVER,CONNECTION_URL,JDBC_USER,
            JDBC_PASSWORD
    };

    /**
     * Created when the class loads. The private constructor keeps this the only instance.
     */
    private static KodoConfigurator instance=new KodoConfigurator();

    private KodoConfigurator(){
    }

    public static KodoConfigurator getInstance(){
        return instance;
    }

    @Override
    public void updatePersistenceXml(IProject project,IProgressMonitor monitor) throws CoreException{

        // The base update runs first, before the wait for the JPA project below.
        super.updatePersistenceXml(project,monitor);

        try{
            JpaProject jpaProject=JptCorePlugin.getJpaProject(project);
            // Polls every 500 ms until the JPA project exists. If the monitor is canceled first,
            // the method returns after the base update and saves nothing here. If there is no
            // cancel and no project, it keeps waiting.
            while(jpaProject == null){
                Thread.sleep(500);
                if(monitor.isCanceled())
                    return;

                jpaProject=JptCorePlugin.getJpaProject(project);
            }

            PersistenceXmlResourceProvider modelProvider=PersistenceXmlResourceProvider.getDefaultXmlResourceProvider(project);

            JpaXmlResource persistenceResource=modelProvider.getXmlResource();

            XmlPersistence persistence=getPersistence(persistenceResource);

            XmlPersistenceUnit persistenceUnitResource=getPersistenceUnit(project,persistence);

            // set persistence-unit transaction-type=RESOURCE_LOCAL
            XmlPersistenceUnitTransactionType newTransactionType=PersistenceFactory.eINSTANCE.createXmlPersistenceUnitTransactionTypeFromString(null,RESOURCE_LOCAL);

            // The transaction type and the provider are set whether or not a connection profile
            // exists.
            persistenceUnitResource.setTransactionType(newTransactionType);

            persistenceUnitResource.setProvider(KODO_JPA_PROVIDER);

            XmlProperties properties=getPersistenceUnitProperties(persistenceUnitResource);

            // add properties
            ConnectionProfile profile=jpaProject.getConnectionProfile();
            // Without a connection profile, no kodo.* properties are written, yet the provider and
            // transaction type set above are still saved. With a profile, each value is copied as
            // the profile returns it.
            if(profile != null){

                setProperty(properties,TRANSACTION_MODE,"local");
                setProperty(properties,JDBC_DRIVER,profile.getDriverClassName());
                setProperty(properties,CONNECTION_URL,profile.getURL());
                setProperty(properties,JDBC_USER,profile.getUserName());
                setProperty(properties,JDBC_PASSWORD,profile.getUserPassword());
            }
            // The resource is saved once, after all changes, with null options.
            persistenceResource.save(null);
        }catch(IOException ioe){
            throw OrmToolsPlugin.createCoreException(JptCoreMessages.ERROR_WRITING_FILE,ioe);
        }catch(Exception e){
            // Every other exception, including an InterruptedException from the wait, is wrapped
            // in a CoreException with the same write-error message, so callers see one kind of
            // failure.
            throw OrmToolsPlugin.createCoreException(JptCoreMessages.ERROR_WRITING_FILE,e);
        }

    }

    @Override
    public void cleanupPersistenceXml(IProject project,IProgressMonitor monitor) throws CoreException{

        // Unlike update, cleanup does not wait for the JPA project. It goes straight to the
        // persistence resource.
        super.cleanupPersistenceXml(project,monitor);

        try{
            PersistenceXmlResourceProvider modelProvider=PersistenceXmlResourceProvider.getDefaultXmlResourceProvider(project);

            JpaXmlResource persistenceResource=modelProvider.getXmlResource();
            XmlPersistence persistence=getPersistence(persistenceResource);
            XmlPersistenceUnit persistenceUnitResource=getPersistenceUnit(project,persistence);

            persistenceUnitResource.setTransactionType(null);
            persistenceUnitResource.setProvider("");

            XmlProperties properties=getPersistenceUnitProperties(persistenceUnitResource);
            // The set gives each property in the list a constant-time name check.
            HashSet<String> propNames=new HashSet<String>();
            for(String propertyName:KODO_PROPERTIES){
                propNames.add(propertyName);
            }

            // Removal goes through the iterator, so entries can be dropped while the list is
            // walked. Properties with any other name are kept: for example, a unit holding
            // kodo.ConnectionURL and a custom property keeps only the custom one.
            Iterator<XmlProperty> it=properties.getProperties().iterator();
            while(it.hasNext()){
                XmlProperty property=it.next();
                if(propNames.contains(property.getName())){
                    it.remove();
                }
            }

            // Like update, cleanup saves once after all removals.
            persistenceResource.save(null);
        }catch(IOException ioe){
            throw OrmToolsPlugin.createCoreException(JptCoreMessages.ERROR_WRITING_FILE,ioe);
        }catch(Exception e){
            throw OrmToolsPlugin.createCoreException(JptCoreMessages.ERROR_WRITING_FILE,e);
        }
    }

}
