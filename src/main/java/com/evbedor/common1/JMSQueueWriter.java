package com.evbedor.common1;

import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JMSQueueWriter {
    /**
     * Opens and closes its own connection on every call. A null property list adds no properties.
     */
    public static void writeMessage(String brokerUrl, String queueName, byte[] data, List msgProperty) throws javax.jms.JMSException {
        // Create a ConnectionFactory
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);

        // Create a Connection
        javax.jms.Connection connection ;
        connection = connectionFactory.createConnection();
        try {
            connection.start();

            // Create a Session
            javax.jms.Session session;
            // The session is not transacted, so the send takes effect without a commit.
            session = connection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);

            // Create the destination queue
            javax.jms.Queue destination ;
            destination = session.createQueue(queueName);

            // Create a MessageProducer from the Session to the Queue
            javax.jms.MessageProducer producer;
            producer = session.createProducer(destination);
            // Persistent delivery asks the broker to store the message so it can survive a broker
            // restart.
            producer.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
        
            // Create a message
            javax.jms.BytesMessage message;
            message = session.createBytesMessage();
            message.writeBytes(data);
            JMSMsgProperty prop;
            if(msgProperty != null) {
                for (Object tmp: msgProperty) {
                    // Every list element must be a JMSMsgProperty, or the cast throws
                    // ClassCastException.
                    prop = (JMSMsgProperty) tmp;
                    message.setStringProperty(prop.getName(), prop.getValue());
                }
            }

            // Tell the producer to send the message
            producer.send(message);
        } finally {
            // Clean up, also when a step above fails
            connection.close();
        }
    }

}
